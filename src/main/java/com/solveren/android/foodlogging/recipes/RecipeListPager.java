/*
 * Turns a list of search result doc ids into recipes in the adapter, 25 at a time. setSearchResult
 * stores the ids and loads page 0. After that, onScroll asks for the next page once the last
 * visible row is within 5 rows of the end of the list. Each page is read by RecipeLoader on a
 * background task. Page 0 clears the adapter before adding its rows, and later pages append. A new
 * page is requested only when no page load is unfinished, so currentPage moves forward one page at
 * a time.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeLoader;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.FoodColorSystem;

import java.util.Collections;
import java.util.List;

public class RecipeListPager implements AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 25;
    private static final int OFF_SCREEN_LOAD_THRESHOLD = 5;
    private RecipeLoader recipeLoader;
    private TextView emptyListView;
    private RecipeSearchAdapter adapter;
    private RecipePageLoadTask currentRecipePageLoadTask;

    private Context context;
    private List<Long> searchDocIds;
    private int currentPage;

    public RecipeListPager(RecipeSearchAdapter adapter,
                           TextView emptyListView,
                           Context context,
                           PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDb) {
        ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
        this.context = context;
        this.emptyListView = emptyListView;
        this.adapter = adapter;
        FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().foodColorSystem;
        this.recipeLoader = new RecipeLoader(masterFoodsDb, foodResources, foodColorSystem);
        // The empty start gives getNumPages() 0, so onScroll checks 0 < -1, which is false, and no
        // page is requested before the first search result arrives.
        this.searchDocIds = Collections.emptyList();
        this.currentPage = 0;
    }

    public void setSearchResult(List<Long> searchIds) {
        searchDocIds = searchIds;
        // A page load still in flight belongs to the previous result, so it is cancelled before
        // page 0 of the new ids starts.
        if (currentRecipePageLoadTask != null && !currentRecipePageLoadTask.isCancelled()) {
            currentRecipePageLoadTask.cancel(true);
        }
        reset();
    }

    private void reset() {
        currentPage = 0;
        loadPage(0);
    }

    private void loadPage(int pageNum) {
        currentRecipePageLoadTask = new RecipePageLoadTask(context);
        currentRecipePageLoadTask.executeInParallel(pageNum);
    }

    private boolean isLoadingPage() {
        // Any task not yet FINISHED counts as loading, including one still PENDING. This check
        // blocks overlapping page requests from onScroll.
        return currentRecipePageLoadTask != null && currentRecipePageLoadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    private int getNumPages() {
        // Example: 60 ids give ceil(2.4) = 3 pages (0 to 2), 50 ids give exactly 2 pages, and no
        // ids give 0 pages.
        return (int)Math.ceil((double)searchDocIds.size() / PAGE_SIZE);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int endPos = firstVisibleItem + visibleItemCount;
        // Example: firstVisibleItem 15 and visibleItemCount 6 give endPos 21. With totalItemCount
        // 25, 21 >= 20, so the end counts as near.
        boolean endIsNearEndOfList = endPos >= totalItemCount - OFF_SCREEN_LOAD_THRESHOLD;
        // With 60 ids, currentPage may rise to 1 and then to 2. After that 2 < 2 fails and
        // scrolling requests nothing more.
        boolean canRequestAnotherPage = !isLoadingPage() && currentPage < (getNumPages() - 1);
        if (endIsNearEndOfList && canRequestAnotherPage) {
            currentPage++;
            loadPage(currentPage);
        }
    }

    private class RecipePageLoadTask extends NoomAsyncTask<Integer, Void, List<Recipe>> {

        /**
         * Written in the background step and read in onPostExecute. Only page 0 sets it to true.
         */
        private boolean clearBeforeAddingRecipes;

        public RecipePageLoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            // The empty-list view is hidden during a load, so its message doesn't show while
            // results are still on their way.
            emptyListView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<Recipe> performInBackground(Integer... page) {
            clearBeforeAddingRecipes = page[0] == 0;
            int startPos = page[0] * PAGE_SIZE;
            // The last page is clamped to the end of the list: page 2 of 60 ids covers positions
            // 50 to 60.
            int endPos = Math.min(startPos + PAGE_SIZE, searchDocIds.size());
            List<Long> idsToLoad = searchDocIds.subList(startPos, endPos);
            return recipeLoader.loadRecipesBySearchIds(idsToLoad);
        }

        @Override
        protected void onPostExecute(List<Recipe> recipes) {
            // The adapter is cleared here rather than when the search starts, so the old rows stay
            // on screen until the new first page is ready.
            if (clearBeforeAddingRecipes) {
                adapter.clear();
            }
            // The view is made visible again after every load. The adapter's contents then decide
            // whether the empty message appears.
            emptyListView.setVisibility(View.VISIBLE);
            adapter.addRecipes(recipes);
        }
    }
}
