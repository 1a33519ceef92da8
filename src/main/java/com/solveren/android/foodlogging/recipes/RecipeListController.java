/*
 * Runs recipe searches (favorites, all recipes, or a single meal type) against the master foods
 * SQLite database on a background task, and hands the list of matching doc ids to a
 * RecipeListPager. The pager loads those ids a page at a time into the adapter. Each new search
 * cancels the task started by the previous search before it starts its own, and only the newest
 * task is tracked in currentTask. The text in the empty-list view is set at once, chosen by the
 * kind of search.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeMealTypeName;
import com.solveren.android.foodlogging.fooddatabase.RecipeSearch;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.resources.R;

import java.util.List;

public class RecipeListController implements RecipeSearchViewController.RecipeSearchListener {

    private final PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDb;
    private final RecipeSearch recipeSearch;
    private final RecipeListPager listPager;
    private Context context;
    private TextView emptyListView;
    /**
     * Task started by the most recent search. Each search replaces it, and cancelRunningTask
     * cancels it first.
     */
    private RecipeSearchTask currentTask;

    public RecipeListController(ListView recipeList,
                                TextView emptyListView,
                                RecipeSearchAdapter adapter,
                                PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDb) {

        this.masterFoodsDb = masterFoodsDb;
        this.context = adapter.getContext();
        this.emptyListView = emptyListView;
        // The same database handle feeds both the id search here and the pager's recipe loading.
        this.recipeSearch = new RecipeSearch(SqliteAbstraction.onAndroid(masterFoodsDb.getDatabase()), context);
        this.listPager = new RecipeListPager(adapter, emptyListView, context, masterFoodsDb);
        // The pager is the list's scroll listener, so scrolling near the end of the list is what
        // asks it for the next page.
        recipeList.setOnScrollListener(listPager);
    }

    /**
     * The result is true when there is no database handle or the handle no longer holds a
     * database.
     */
    public boolean databaseWasReleased() {
        return masterFoodsDb == null || masterFoodsDb.getDatabase() == null;
    }

    private void cancelRunningTask() {
        // The null check covers the first search, and a task that is already cancelled is not
        // cancelled again.
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }
    }

    @Override
    public void onFavoriteSearch(final String searchString) {
        cancelRunningTask();
        currentTask = new RecipeSearchTask(context) {
            @Override
            protected List<Long> performInBackground(Void... voids) {
                return recipeSearch.findFavoriteDocIds(searchString);
            }
        };
        currentTask.executeInParallel();
        // The favorites search uses its own empty message. The two other searches share the
        // generic no-results text.
        emptyListView.setText(R.string.recipe_favorites_no_favorites);
    }

    @Override
    public void onAllSearch(final String searchString) {

        cancelRunningTask();
        currentTask = new RecipeSearchTask(context) {
            @Override
            protected List<Long> performInBackground(Void... voids) {
                return recipeSearch.findDocIds(searchString);
            }
        };
        currentTask.executeInParallel();
        emptyListView.setText(R.string.recipe_search_no_results);
    }

    @Override
    public void onMealTypeSearch(final String searchString, final RecipeMealTypeName recipeMealTypeName) {
        cancelRunningTask();
        currentTask = new RecipeSearchTask(context) {
            @Override
            protected List<Long> performInBackground(Void... voids) {
                return recipeSearch.findMealTypeDocIds(searchString, recipeMealTypeName);
            }
        };
        currentTask.executeInParallel();
        emptyListView.setText(R.string.recipe_search_no_results);
    }

    /**
     * Shared base for the three searches: each subclass supplies only the query. The result is
     * given to the pager, which cancels any page load in flight and starts again from page 0.
     */
    private abstract class RecipeSearchTask extends NoomAsyncTask<Void, Void, List<Long>> {
        public RecipeSearchTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(List<Long> searchResults) {
            listPager.setSearchResult(searchResults);
        }
    }
}
