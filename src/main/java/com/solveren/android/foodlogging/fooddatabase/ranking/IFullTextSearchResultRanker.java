package com.solveren.android.foodlogging.fooddatabase.ranking;

import com.solveren.android.foodlogging.fooddatabase.FullTextSearchResult;
import com.solveren.android.foodlogging.fooddatabase.SearchSpeedProfilingInformation;
import com.solveren.android.foodlogging.fooddatabase.SearchableDocumentIdentifier;

import java.util.List;

/**
 * Ranks the documents a full text search matched. One ranker serves successive searches: reset
 * starts a search, addDocument feeds each match, getResults ranks them and releaseResources drops
 * what the search held.
 */
public interface IFullTextSearchResultRanker {

    void reset(String sanitizedQuery);

    void addDocument(SearchableDocumentIdentifier documentIdentifier);

    /**
     * Results in rank order, best first.
     */
    List<FullTextSearchResult> getResults();

    /**
     * As getResults, recording the ranker's own phases in speedProfiling.
     */
    List<FullTextSearchResult> getResults(SearchSpeedProfilingInformation speedProfiling);

    void releaseResources();
}
