package com.solveren.android.foodlogging.fooddatabase;

/**
 * The docid of a food in the Search table. As read back by updateComponents, the low 23 bits hold
 * the food's popularity score in millionths; the bits above them hold the document sequence,
 * which nothing reads.
 */
public class SearchableDocumentIdentifier {

	private static final int POPULARITY_SCORE_BITS = 23;
	private static final int POPULARITY_SCORE_MASK = FoodSearchUtils.getBitMask(POPULARITY_SCORE_BITS);

	private double popularityScore;
	private final long compoundDocumentId;

	public SearchableDocumentIdentifier(long compoundDocumentId) {
		this.compoundDocumentId = compoundDocumentId;
		updateComponents();
	}

	public double getPopularityScore() {
		return popularityScore;
	}

	public long getCompoundDocumentId() {
		return compoundDocumentId;
	}

	/**
	 * Example: a docid of (7 << 23) | 250000 has score 0.25.
	 */
	private void updateComponents() {
		popularityScore = (compoundDocumentId & POPULARITY_SCORE_MASK) * 1.0e-6;
	}
}
