/*
 * Packs a recipe's quality score, meal types and sequence number into one long used as a search
 * docid, and unpacks it again. One constructor encodes from the parts and the other decodes from a
 * compound id, so each instance holds both forms. Decoding reads the score from the low 23 bits,
 * the meal-type bitmap from the next 4 bits and the sequence from the 14 bits above those.
 */
package com.solveren.android.foodlogging.fooddatabase;

import java.util.HashSet;
import java.util.Set;

public class RecipeSearchDocumentIdentifier {

	private static final int DOCUMENT_SEQUENCE_BITS = 14; // 16K recipes.
	private static final int MEAL_TYPES_BITS = 4; // 4 meal types - breakfast, lunch, dinner, snack
	private static final int QIR_SCORE_BITS = 23;
	private static final int QIR_SCORE_MASK = FoodSearchUtils.getBitMask(QIR_SCORE_BITS);
	private static final int MEAL_TYPE_MASK = FoodSearchUtils.getBitMask(MEAL_TYPES_BITS);
	private static final int DOCUMENT_SEQUENCE_MASK = FoodSearchUtils.getBitMask(DOCUMENT_SEQUENCE_BITS);

	private double qirScore;
	private int documentSequence;
	private Set<RecipeMealTypeName> mealTypes;
	private long compoundDocumentId;

	/**
	 * Unknown meal type names become INVALID_MEAL_TYPE, whose bit 0 adds nothing to the bitmap.
	 */
	public RecipeSearchDocumentIdentifier(double qirScore, int documentSequence, Set<String> mealTypeNames) {
		this.qirScore = qirScore;
		this.documentSequence = documentSequence;
		Set<RecipeMealTypeName> mealTypes = new HashSet<>();
        for (String mealTypeName : mealTypeNames) {
            RecipeMealTypeName mealType = RecipeMealTypeName.fromMealTypeName(mealTypeName);
            mealTypes.add(mealType);
        }
        this.mealTypes = mealTypes;
		updateCompoundDocumentId();
	}

	public RecipeSearchDocumentIdentifier(long compoundDocumentId) {
		this.compoundDocumentId = compoundDocumentId;
		updateComponents();
	}


	public double getQirScore() {
		return qirScore;
	}

	public int getDocumentSequence() {
		return documentSequence;
	}

	public Set<RecipeMealTypeName> getMealTypes() {
		return mealTypes;
	}

	public long getCompoundDocumentId() {
		return compoundDocumentId;
	}

	private void updateCompoundDocumentId() {
		// The score is stored as a fixed-point integer with six decimals, truncated toward zero.
		// For example, 0.1234567 becomes 123456 and decodes back as 0.123456.
		int qirScoreAsInt = (int) (qirScore * 1000000);
		long newId = 0;
		newId = SearchableDocumentIdentifierUtils.addDocumentIdComponent(newId, documentSequence, DOCUMENT_SEQUENCE_BITS, DOCUMENT_SEQUENCE_MASK);
		int mealTypeBitMap = 0;
		// OR-ing the bits turns a set such as breakfast and dinner into 1 | 4 = 5.
		for (RecipeMealTypeName mealType : mealTypes) {
			mealTypeBitMap |= mealType.getBit();
		}
		newId = SearchableDocumentIdentifierUtils.addDocumentIdComponent(newId, mealTypeBitMap, MEAL_TYPES_BITS, MEAL_TYPE_MASK);
		newId = SearchableDocumentIdentifierUtils.addDocumentIdComponent(newId, qirScoreAsInt, QIR_SCORE_BITS, QIR_SCORE_MASK);
		compoundDocumentId = newId;
	}

	private void updateComponents() {
		long compound = compoundDocumentId;
		int qirScoreNumeric = (int) (compound & QIR_SCORE_MASK);
		double qirScoreDouble = qirScoreNumeric * 1.0e-6;
		qirScore = qirScoreDouble;
		compound >>= QIR_SCORE_BITS;
		int mealTypeBitMap = (int) (compound & MEAL_TYPE_MASK);
		Set<RecipeMealTypeName> mealTypes = new HashSet<>();
		// Every enum value whose bit is contained in the bitmap is added. Since INVALID_MEAL_TYPE
		// has bit 0, it is present in every decoded set.
		for (RecipeMealTypeName mealType : RecipeMealTypeName.values()) {
			if (mealType.bitMapHasBit(mealTypeBitMap)) {
				mealTypes.add(mealType);
			}
		}
		this.mealTypes = mealTypes;
		compound >>= MEAL_TYPES_BITS;
		documentSequence = (int) (compound & DOCUMENT_SEQUENCE_MASK);
		compound >>= DOCUMENT_SEQUENCE_BITS;
	}


}
