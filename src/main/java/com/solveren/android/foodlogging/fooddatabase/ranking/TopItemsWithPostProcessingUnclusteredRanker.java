package com.solveren.android.foodlogging.fooddatabase.ranking;

import com.solveren.android.foodlogging.fooddatabase.FoodSearchUtils;
import com.solveren.android.foodlogging.fooddatabase.FoodTable;
import com.solveren.android.foodlogging.fooddatabase.FullTextSearchResult;
import com.solveren.android.foodlogging.fooddatabase.SearchSpeedProfilingInformation;
import com.solveren.android.foodlogging.fooddatabase.SearchableDocumentIdentifier;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Keeps the most popular matches of a search, as encoded in their docids, then ranks these top
 * items again by how well each title matches the query. Similar titles are not clustered: every
 * item keeps its own place.
 */
public class TopItemsWithPostProcessingUnclusteredRanker implements IFullTextSearchResultRanker {

    /**
     * Only this many of the most popular matches are post processed and returned.
     */
    private static final int NUMBER_OF_TOP_ITEMS = 150;

    /**
     * The title match outweighs popularity, which then orders items that match equally well.
     */
    private static final double TITLE_MATCH_WEIGHT = 2.0;
    private static final double TITLE_STARTS_WITH_QUERY_BONUS = 1.0;
    private static final double EXACT_TOKEN_BONUS = 0.5;
    private static final double PENALTY_PER_EXTRA_TITLE_TOKEN = 0.05;

    /**
     * The least popular item kept sits at the head, so it is the one dropped when a more popular
     * item arrives.
     */
    private static final Comparator<SearchableDocumentIdentifier> POPULARITY_COMPARATOR = new Comparator<SearchableDocumentIdentifier>() {
        @Override
        public int compare(SearchableDocumentIdentifier lhs, SearchableDocumentIdentifier rhs) {
            int result = Double.compare(lhs.getPopularityScore(), rhs.getPopularityScore());
            if (result == 0) {
                // The earlier document wins ties, so it must rank as the more popular one.
                result = Long.compare(rhs.getCompoundDocumentId(), lhs.getCompoundDocumentId());
            }
            return result;
        }
    };

    private final FoodTable foodTable;
    private final boolean profilingEnabled;
    private PriorityQueue<SearchableDocumentIdentifier> topItems;
    private String sanitizedQuery;

    public TopItemsWithPostProcessingUnclusteredRanker(SqliteAbstraction.SearchDatabase database, boolean profilingEnabled) {
        // Only titles are read, which need no color system.
        this.foodTable = new FoodTable(database, null);
        this.profilingEnabled = profilingEnabled;
        reset("");
    }

    @Override
    public void reset(String sanitizedQuery) {
        this.sanitizedQuery = sanitizedQuery;
        this.topItems = new PriorityQueue<SearchableDocumentIdentifier>(NUMBER_OF_TOP_ITEMS + 1, POPULARITY_COMPARATOR);
    }

    @Override
    public void addDocument(SearchableDocumentIdentifier documentIdentifier) {
        topItems.add(documentIdentifier);
        if (topItems.size() > NUMBER_OF_TOP_ITEMS) {
            topItems.poll();
        }
    }

    @Override
    public List<FullTextSearchResult> getResults() {
        return getResults(new SearchSpeedProfilingInformation());
    }

    @Override
    public List<FullTextSearchResult> getResults(SearchSpeedProfilingInformation speedProfiling) {
        SearchSpeedProfilingInformation.ProfilingTimer postProcessingTimer =
                speedProfiling.startTimer(SearchSpeedProfilingInformation.MeasurementType.RANKER_POST_PROCESSING);

        List<Long> documentIds = new ArrayList<Long>(topItems.size());
        for (SearchableDocumentIdentifier documentIdentifier : topItems) {
            documentIds.add(documentIdentifier.getCompoundDocumentId());
        }
        Map<Long, String> titles = foodTable.getBrandAndNameBySearchDocumentIdMap(documentIds);

        // The query is already sanitized, so its placeholders match those of the sanitized titles.
        String[] queryTokens = sanitizedQuery.trim().split("\\s+");
        List<FullTextSearchResult> results = new ArrayList<FullTextSearchResult>(topItems.size());
        for (SearchableDocumentIdentifier documentIdentifier : topItems) {
            String title = titles.get(documentIdentifier.getCompoundDocumentId());
            // A docid without a food row cannot be shown, so it is not ranked.
            if (title == null) {
                continue;
            }
            results.add(rankDocument(documentIdentifier, title, queryTokens));
        }
        Collections.sort(results);

        postProcessingTimer.stop();
        return results;
    }

    private FullTextSearchResult rankDocument(SearchableDocumentIdentifier documentIdentifier, String title, String[] queryTokens) {
        String sanitizedTitle = FoodSearchUtils.sanitizeSearchContent(title, false);
        String[] titleTokens = sanitizedTitle.split("\\s+");

        // Each query token scores by the first title token it prefixes: the first title token
        // gives 1, the second 1/2 and so on, and an exact token match adds a bonus.
        double titleMatchScore = 0;
        for (String queryToken : queryTokens) {
            for (int i = 0; i < titleTokens.length; i++) {
                if (titleTokens[i].startsWith(queryToken)) {
                    titleMatchScore += 1.0 / (i + 1);
                    if (titleTokens[i].equals(queryToken)) {
                        titleMatchScore += EXACT_TOKEN_BONUS;
                    }
                    break;
                }
            }
        }
        titleMatchScore /= Math.max(1, queryTokens.length);
        if (sanitizedTitle.startsWith(sanitizedQuery.trim())) {
            titleMatchScore += TITLE_STARTS_WITH_QUERY_BONUS;
        }

        // Shorter titles come first among equal matches: "apple" before "apple pie filling".
        double lengthPenalty = Math.max(0, titleTokens.length - queryTokens.length) * PENALTY_PER_EXTRA_TITLE_TOKEN;

        double rank = TITLE_MATCH_WEIGHT * titleMatchScore + documentIdentifier.getPopularityScore() - lengthPenalty;
        FullTextSearchResult result = new FullTextSearchResult(documentIdentifier.getCompoundDocumentId(), rank);

        if (profilingEnabled) {
            RankerProfilingInformation profilingInformation = new RankerProfilingInformation();
            profilingInformation.addMeasurement(RankerProfilingInformation.EntryType.TITLE, title);
            profilingInformation.addMeasurement(RankerProfilingInformation.EntryType.POPULARITY_SCORE, String.valueOf(documentIdentifier.getPopularityScore()));
            profilingInformation.addMeasurement(RankerProfilingInformation.EntryType.TITLE_MATCH_SCORE, String.valueOf(titleMatchScore));
            profilingInformation.addMeasurement(RankerProfilingInformation.EntryType.LENGTH_PENALTY, String.valueOf(lengthPenalty));
            profilingInformation.addMeasurement(RankerProfilingInformation.EntryType.FINAL_RANK, String.valueOf(rank));
            result.setProfilingInformation(profilingInformation);
        }
        return result;
    }

    @Override
    public void releaseResources() {
        topItems.clear();
    }
}
