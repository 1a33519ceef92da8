/*
 * Holds one full-text search hit: its document id, its rank, and optional profiling information
 * set after construction; compareTo orders hits from highest rank to lowest.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.foodlogging.fooddatabase.ranking.RankerProfilingInformation;

public class FullTextSearchResult implements Comparable<FullTextSearchResult> {

    private long docId;
    private double rank;
    private RankerProfilingInformation profilingInformation;

    public FullTextSearchResult(long docId, double rank) {
        this.docId = docId;
        this.rank = rank;
    }

    public long getDocId() { return docId; }

    public double getRank() { return rank; }

    public RankerProfilingInformation getProfilingInformation() { return profilingInformation; }

    public void setProfilingInformation(RankerProfilingInformation profilingInformation) {
        this.profilingInformation = profilingInformation;
    }

    @Override
    public int compareTo(FullTextSearchResult another) {
        // Subtracting this rank from the other's puts higher ranks first; for example, ranks 2.0
        // against 1.5 give -0.5, so this result sorts first.
        double difference = another.rank - rank;
        // Ranks closer than 4 decimal places are treated as equal.
        if (Math.abs(difference) < 0.0001) {
            // To ensure stability, we use the document ID to order ties.
            difference = docId - another.docId;
        }
        // Reducing the difference to -1, 0 or 1 keeps large docId gaps from overflowing the int
        // cast. Ties use ascending docId, so for docIds 7 and 3, 7 - 3 = 4 gives 1, and 3 sorts
        // first.
        return (int)Math.signum(difference);
    }
}
