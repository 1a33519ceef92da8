package com.solveren.android.foodlogging.fooddatabase;

/**
 * Packs components into the long used as a search docid. Each call shifts the id left by the
 * component's bits and puts the masked value in the freed low bits, so the component added last
 * ends up lowest.
 */
public class SearchableDocumentIdentifierUtils {

	/**
	 * Example: adding 5 with 4 bits to an id of 3 gives (3 << 4) | 5 = 53.
	 */
	public static long addDocumentIdComponent(long documentId, int value, int numberOfBits, int mask) {
		return (documentId << numberOfBits) | (value & mask);
	}
}
