package com.solveren.android.foodlogging.fooddatabase;

/**
 * The docid of a food in the Search table. As read back by updateComponents, the low 23 bits hold
 * the food's popularity score in millionths, and the bits above them the document sequence.
 */
public class SearchableDocumentIdentifier {

	private static final int POPULARITY_SCORE_BITS = 23;
	private static final int DOCUMENT_SEQUENCE_BITS = 20; // 1M foods.
	private static final int POPULARITY_SCORE_MASK = FoodSearchUtils.getBitMask(POPULARITY_SCORE_BITS);
	private static final int DOCUMENT_SEQUENCE_MASK = FoodSearchUtils.getBitMask(DOCUMENT_SEQUENCE_BITS);

	private double popularityScore;
	private int documentSequence;
	private final long compoundDocumentId;

	public SearchableDocumentIdentifier(long compoundDocumentId) {
		this.compoundDocumentId = compoundDocumentId;
		updateComponents();
	}

	public double getPopularityScore() {
		return popularityScore;
	}

	public int getDocumentSequence() {
		return documentSequence;
	}

	public long getCompoundDocumentId() {
		return compoundDocumentId;
	}

	/**
	 * Example: a docid of (7 << 23) | 250000 has sequence 7 and score 0.25.
	 */
	private void updateComponents() {
		long compound = compoundDocumentId;
		popularityScore = (compound & POPULARITY_SCORE_MASK) * 1.0e-6;
		compound >>= POPULARITY_SCORE_BITS;
		documentSequence = (int) (compound & DOCUMENT_SEQUENCE_MASK);
	}
}
