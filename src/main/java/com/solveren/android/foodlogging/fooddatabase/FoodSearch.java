/*
 * Runs a food text search. The query is sanitized, ranked document ids are taken from the
 * SearchCache table or from an FTS3 MATCH fed through a ranker, and the matching foods are loaded
 * as displayable foods. These are filtered by curriculum settings and turned into sorted
 * SearchResult objects. A process-wide LRU cache keyed by the sanitized query keeps up to 20
 * non-empty result lists, so a repeated query skips the database. Each instance runs search()
 * once, after which getSearchResults returns the list. A profiler times the total, food-load,
 * composition and FTS phases.
 */
package com.solveren.android.foodlogging.fooddatabase;

import android.support.v4.util.LruCache;

import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.android.foodlogging.fooddatabase.ranking.IFullTextSearchResultRanker;
import com.solveren.android.foodlogging.fooddatabase.ranking.RankerProfilingInformation;
import com.solveren.android.foodlogging.fooddatabase.ranking.TopItemsWithPostProcessingUnclusteredRanker;
import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.foodlogging.FoodColorSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodSearch
{
    /**
     * Static, so it is shared by every instance. The key is the sanitized query, so inputs that
     * sanitize alike, such as "Apple " and "apple", share one entry. The same list object is
     * handed to every later search for that key, so a change made by one caller is seen by the
     * others.
     */
    private static final LruCache<String, List<SearchResult>> RECENT_QUERY_CACHE;
    /**
     * LruCache counts entries by default, so this is 20 queries, not 20 results.
     */
    private static final int QUERY_CACHE_SIZE = 20;

    private List<SearchResult> searchResults;

    private FoodTable foodTable;
    private SqliteAbstraction.SearchDatabase searchDatabase;
    private ResourceAbstraction.FoodResources foodResources;
    private CurriculumConfiguration curriculumConfiguration;
    // May be null
    private RecentlyLoggedFoodCache recentlyLoggedFoodCache;
    private IFullTextSearchResultRanker resultRanker;
    private String query;
    /**
     * Computed once in the constructor with unrecognized characters stripped. It is used for the
     * cache key, the FTS query, SearchCache lookups and highlighting. The raw query is used only
     * in each FoodLoggingSource.
     */
    private String sanitizedQuery;

    private SearchSpeedProfilingInformation speedProfiling;

    static
    {
        RECENT_QUERY_CACHE = new LruCache<String, List<SearchResult>>(QUERY_CACHE_SIZE);
    }

    public FoodSearch(SqliteAbstraction.SearchDatabase searchDatabase,
                      FoodTable foodTable,
                      ResourceAbstraction.FoodResources foodResources,
                      CurriculumConfiguration curriculumConfiguration,
                      RecentlyLoggedFoodCache recentlyLoggedFoodCache,
                      IFullTextSearchResultRanker resultRanker,
                      String query)
    {
        this.searchDatabase = searchDatabase;
        this.foodTable = foodTable;
        this.foodResources = foodResources;
        this.curriculumConfiguration = curriculumConfiguration;
        this.recentlyLoggedFoodCache = recentlyLoggedFoodCache;
        this.resultRanker = resultRanker;
        this.query = query;
        this.sanitizedQuery = FoodSearchUtils.sanitizeSearchContent(query, false);

        speedProfiling = new SearchSpeedProfilingInformation();
    }

    /**
     * Wraps the Android database in the search abstraction and delegates to the overload below.
     */
    public static IFullTextSearchResultRanker getDefaultFullTextSearchResultRanker(
            PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase,
            boolean profilingEnabled)
    {
        SqliteAbstraction.SearchDatabase onAndroid = SqliteAbstraction.onAndroid(masterFoodsDatabase.getDatabase());
        IFullTextSearchResultRanker defaultResultRanker = getDefaultFullTextSearchResultRanker(onAndroid, profilingEnabled);
        return defaultResultRanker;
    }

    public static IFullTextSearchResultRanker getDefaultFullTextSearchResultRanker(SqliteAbstraction.SearchDatabase database,
            boolean profilingEnabled)
    {
        return new TopItemsWithPostProcessingUnclusteredRanker(database, profilingEnabled);
    }

    /**
     * Empties only the in-memory query cache; rows in the SearchCache table are left untouched.
     */
    public static void clearCaches()
    {
        RECENT_QUERY_CACHE.evictAll();
    }

    /**
     * The results of this method are valid to use only after search() is called.
     */
    public List<SearchResult> getSearchResults()
    {
        return searchResults;
    }

    /**
     * Population methods record the results of the search and the time the search took.
     */
    private FoodSearch recordResultsAndTotalTime(SearchSpeedProfilingInformation.ProfilingTimer totalTimer,
            List<SearchResult> searchResults)
    {
        // The total timer stops here, so cache hits and empty searches also record a TOTAL
        // measurement.
        totalTimer.stop();
        this.searchResults = searchResults;
        return this;
    }

    public FoodSearch enableProfiling()
    {
        speedProfiling.enableProfiling();
        return this;
    }

    public SearchSpeedProfilingInformation getProfilingInformation()
    {
        return speedProfiling;
    }

    /**
     * This method performs the search and populates the instance.
     * Note that this method may be called only once per instance; a second call throws an IllegalStateException.
     * After this method is called, all results will be populated.
     */
    public FoodSearch search()
    {
        // A null list is the only "not yet searched" marker. Every return path below stores a
        // non-null list, including an empty list when nothing matches.
        if (searchResults != null)
        {
            throw new IllegalStateException("Cannot reuse FoodSearch instance, only one search call per instance.");
        }

        SearchSpeedProfilingInformation.ProfilingTimer totalTimer = speedProfiling.startTimer(SearchSpeedProfilingInformation.MeasurementType.TOTAL);
        // A cache hit returns before any database access, so the FOOD_LOAD, COMPOSITION and FTS
        // timers never start.
        List<SearchResult> cachedSearchResults = RECENT_QUERY_CACHE.get(sanitizedQuery);
        if (cachedSearchResults != null)
        {
            return recordResultsAndTotalTime(totalTimer, cachedSearchResults);
        }

        List<FullTextSearchResult> ftsResults = getFtsSearchResults();
        // The empty result is returned without being cached, so the same query goes to the
        // database again next time.
        if (ftsResults.isEmpty())
        {
            List<SearchResult> emptyResults = Collections.emptyList();
            return recordResultsAndTotalTime(totalTimer, emptyResults);
        }

        // Lets each loaded food be joined back to its ranked FTS result by document id; if a
        // document id repeats, the later result replaces the earlier one.
        Map<Long, FullTextSearchResult> docIdToFtsResultMap = new HashMap<Long, FullTextSearchResult>();
        for (int i = 0; i < ftsResults.size(); i++)
        {
            FullTextSearchResult ftsResult = ftsResults.get(i);
            docIdToFtsResultMap.put(ftsResult.getDocId(), ftsResult);
        }

        SearchSpeedProfilingInformation.ProfilingTimer loadTimer = speedProfiling.startTimer(SearchSpeedProfilingInformation.MeasurementType.FOOD_LOAD);
        // The foods come back in whatever order the table returns them, not in rank order; the
        // sort further down sets the display order.
        List<Food> foods = foodTable.findAllBySearchDocumentIds(docIdToFtsResultMap.keySet());
        FoodColorSystem foodColorSystem = curriculumConfiguration.foodColorSystem;
        DisplayableFoodFactory displayableFoodFactory = new DisplayableFoodFactory(searchDatabase, foodResources, foodColorSystem);
        List<DisplayableFood> displayableFoods = displayableFoodFactory.buildDisplayableFoodsFromFoods(foods);
        loadTimer.stop();

        SearchSpeedProfilingInformation.ProfilingTimer compositionTimer = speedProfiling.startTimer(SearchSpeedProfilingInformation.MeasurementType.COMPOSITION);
        List<SearchResult> searchResults = new ArrayList<SearchResult>(foods.size());
        // Reads displayableFoods and foods with the same index, which requires
        // buildDisplayableFoodsFromFoods to return exactly one displayable food per food, in the
        // same order.
        for (int i = 0; i < displayableFoods.size(); i++)
        {
            DisplayableFood displayableFood = displayableFoods.get(i);

            // Skip the item if it should be filtered.
            if (shouldFilterFoodBasedOnCurriculum(displayableFood))
            {
                continue;
            }

            String displayableFoodName = displayableFood.getName();
            String highlightedItemTitle = FoodSearchUtils.getHighlightedString(displayableFoodName, sanitizedQuery);
            // Supplies the rank used in the SearchResult; this relies on every loaded food having
            // a document id that is present in the FTS results.
            FullTextSearchResult ftsResult = docIdToFtsResultMap.get(foods.get(i).getSearchDocumentId());
            // Foods with neither a color nor a category are not displayed.
            if (displayableFood.getColor() != null || displayableFood.getCategoryUuid() != null)
            {
                FoodLoggingSource foodLoggingSource = new FoodLoggingSource()
                        .setMasterFoodUuid(displayableFood.getUuid())
                        .setCategoryMasterFoodUuid(displayableFood.getCategoryUuid())
                        .setQuery(query);
                FoodUnitWithAmount foodUnitWithAmount = displayableFood.getDefaultFoodUnitWithAmount();
                // With no recently-logged cache, the food's own default unit and amount are used.
                if (recentlyLoggedFoodCache != null)
                {
                    foodUnitWithAmount = recentlyLoggedFoodCache.getMostFrequentlyUsedUnitOrDefault(displayableFood);
                }

                SearchResult searchResult = new SearchResult(
                        displayableFood.getColor(), displayableFoodName, highlightedItemTitle,
                        ftsResult.getRank(), foodLoggingSource, foodUnitWithAmount);

                // Set UuidShortHex on profiling info.
                RankerProfilingInformation profilingInfo = ftsResult.getProfilingInformation();
                // Non-null only when the ranker attached profiling data to this result.
                if (profilingInfo != null)
                {
                    // Tags the measurements with a short hex form of the food UUID, so each
                    // profiled entry can be traced to its food.
                    profilingInfo.addMeasurement(RankerProfilingInformation.EntryType.ITEM_UUID, UuidUtils.toShortHex(displayableFood.getUuid()));
                    searchResult.setProfilingInformation(profilingInfo);
                }

                searchResults.add(searchResult);
            }
        }
        compositionTimer.stop();

        // Orders the results by SearchResult's own natural ordering; the order in which foods were
        // loaded does not matter after this.
        Collections.sort(searchResults);
        // Only non-empty lists are cached. A query whose matches were all filtered out is searched
        // again on its next run.
        if (!searchResults.isEmpty())
        {
            RECENT_QUERY_CACHE.put(sanitizedQuery, searchResults);
        }

        return recordResultsAndTotalTime(totalTimer, searchResults);
    }

    /**
     * Returns the ranked results of a full text search query. Results stored in the search cache table are used
     * if present; otherwise the ranker is used to determine them.
     *
     * If the caller is only interested in the returned results, consider calling search(), which
     * will load the food data and give searchResults ready for display.
     */
    public List<FullTextSearchResult> getFtsSearchResults()
    {
        // Precomputed SearchCache rows take priority. When they exist, the ranker and the MATCH
        // query are not used at all.
        List<FullTextSearchResult> results = getCachedFtsResults();
        if (results.isEmpty())
        {
            // There are no cached results and we need to determine them.
            StringBuilder ftsQuery = FoodSearchUtils.convertSearchToTokenizedFtsQuery(sanitizedQuery);
            // The ranker is reset with the sanitized query before any documents are added, so
            // nothing from an earlier search is accumulated into this one.
            resultRanker.reset(sanitizedQuery);

            // Accumulate the DocIds relevant to this search term using full text searching.
            SearchSpeedProfilingInformation.ProfilingTimer ftsAccumulateTimer = speedProfiling.startTimer(SearchSpeedProfilingInformation.MeasurementType.FTS_ACCUMULATE);
            String qry = "SELECT docid FROM Search WHERE searchableContent MATCH ?";
            // The FTS expression is passed as a bound argument rather than concatenated into the
            // SQL.
            SqliteAbstraction.SearchCursor c = searchDatabase.query(qry, new String[]{ftsQuery.toString()});
            int docIdColumnIndex = c.getColumnIndex("docid");
            // Make docId objects and add them to the ranker.
            while (c.moveToNext())
            {
                SearchableDocumentIdentifier docId = new SearchableDocumentIdentifier(c.getLong(docIdColumnIndex));
                resultRanker.addDocument(docId);
            }

            // The cursor is closed before results are requested; by this point every matching
            // docid has already been passed to the ranker.
            c.close();
            ftsAccumulateTimer.stop();

            // Get the ranked results after accumulation of all scores.
            SearchSpeedProfilingInformation.ProfilingTimer ftsGetResultsTimer = speedProfiling.startTimer(SearchSpeedProfilingInformation.MeasurementType.FTS_GET_RESULTS);
            // The profiling overload is used only when profiling is on, so it can record into this
            // search's profiling information.
            if (speedProfiling.isProfilingEnabled())
            {
                results = resultRanker.getResults(speedProfiling);
            }
            else
            {
                results = resultRanker.getResults();
            }
            ftsGetResultsTimer.stop();

            // Called after the results have been taken, because getResults must run first.
            resultRanker.releaseResources();
        }

        return results;
    }

    /**
     * Ranks are assigned in descending order from the row count. Example: three cached rows
     * ordered by addedId get ranks 3, 2 and 1, so the earliest-added document ranks highest. An
     * unknown query returns an empty list.
     */
    private List<FullTextSearchResult> getCachedFtsResults()
    {
        String qry = "" +
                "  SELECT docId \n" +
                "    FROM SearchCache \n" +
                "   WHERE query = ? \n" +
                "ORDER BY addedId";

        SqliteAbstraction.SearchCursor c = searchDatabase.query(qry, new String[]{sanitizedQuery});
        int rank = c.getCount();
        List<FullTextSearchResult> results = new ArrayList<FullTextSearchResult>(rank);
        int docIdColumnIndex = c.getColumnIndex("docId");
        while (c.moveToNext())
        {
            long documentId = c.getLong(docIdColumnIndex);
            results.add(new FullTextSearchResult(documentId, rank));
            rank--;
        }
        c.close();

        return results;
    }

    /**
     * A food is dropped when the curriculum tracks sodium and the food has no sodium amount, or
     * tracks carbohydrates and has no carbohydrate amount. Example: with only sodium tracked, a
     * food with carbohydrates but a null sodium amount is excluded.
     */
    private boolean shouldFilterFoodBasedOnCurriculum(DisplayableFood displayableFood)
    {
        return (curriculumConfiguration.trackSodium && displayableFood.getNutrientAmountInMg("sodium") == null) ||
                (curriculumConfiguration.trackCarbohydrates && displayableFood.getNutrientAmountInMg("carbohydrate") == null);
    }
}
