/*
 * Builds a FoodSearch from Android objects. It wraps the master foods database together with the
 * cancellation signal, creates the food table with the application context, wraps the resources,
 * and reads the curriculum configuration for the context. It then hands these, the recent-foods
 * cache, the ranker and the raw query to the FoodSearch constructor. The returned instance has not
 * searched yet; the caller still has to call search().
 */
package com.solveren.android.foodlogging.fooddatabase;

import android.content.Context;

import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.android.foodlogging.fooddatabase.ranking.IFullTextSearchResultRanker;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.SQLiteCancellationSignalWrapper;

public class FoodSearchOnAndroid
{
    public static FoodSearch create(Context context,
                                    PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase,
                                    SQLiteCancellationSignalWrapper searchCancelSignal,
                                    RecentlyLoggedFoodCache recentlyLoggedFoodCache,
                                    IFullTextSearchResultRanker ftsResultRanker,
                                    String query)
    {
        // The same wrapped database is given to the food table and to FoodSearch, so both use the
        // wrapper that carries the cancellation signal.
        SqliteAbstraction.SearchDatabase searchDatabase = SqliteAbstraction.onAndroidWithCancellationSignal(masterFoodsDatabase.getDatabase(), searchCancelSignal);
        FoodTable foodTable = FoodTableFactory.createFoodTable(searchDatabase, context.getApplicationContext());
        ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
        CurriculumConfiguration curriculumConfiguration = CurriculumConfigurationManager.get(context).getCurriculumConfiguration();
        return new FoodSearch(searchDatabase, foodTable, foodResources, curriculumConfiguration, recentlyLoggedFoodCache, ftsResultRanker, query);
    }
}
