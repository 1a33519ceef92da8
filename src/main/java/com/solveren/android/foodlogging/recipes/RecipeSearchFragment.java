/*
 * Shows a searchable recipe list backed by the preloaded master foods database. onViewCreated
 * wires up the list, its empty view and a loading/retry view, and onResume asks for the database
 * when there is no usable list controller. The database manager reports back through a listener.
 * It can show a loading view, show an error naming the support email, or, on success, build a
 * fresh adapter, list controller and search controller and run the first search. Every callback
 * does nothing once the fragment context reports it is destroyed.
 */
package com.solveren.android.foodlogging.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseFailure;
import com.solveren.wlc.databases.PreloadedDatabaseManager;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.LoadingViewWithRetryController;
import com.lorbebex.resources.R;

public class RecipeSearchFragment extends BaseFragment {

    /**
     * Wraps this fragment and is used for view lookup, titles, strings and the destroyed check; it
     * is also passed to each controller built here.
     */
    private FragmentContext context;
    private ListView listView;
    /**
     * Null until the first database delivery for the current view; onResume uses it to decide
     * whether a new request is needed.
     */
    private RecipeListController listController;
    private RecipeSearchViewController searchController;
    private LoadingViewWithRetryController loadingViewController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipe_search_screen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = new FragmentContext(this);
        // Clearing the controller for each new view makes the next onResume request the database
        // again, so a recreated view never keeps a controller bound to the old views.
        listController = null;

        listView = (ListView) view.findViewById(R.id.recipe_search_list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        // Hides the soft keyboard as soon as the list is touched; returning false leaves the touch
        // to the ListView, so scrolling and clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SoftKeyboardHelper.hide(context, view);
                return false;
            }
        });


        // The retry listener runs the whole database request again, so a retry goes through the
        // same loading, failure and success callbacks as the first attempt.
        loadingViewController = new LoadingViewWithRetryController(context, view, listView,
                new LoadingViewWithRetryController.OnUserRequestedRetryListener() {
                    @Override
                    public void onUserRequestedRetry() {
                        requestMasterFoodsDatabase();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        context.setTitle(R.string.recipe_title);

        // The database is requested only while the current view has no controller or after the
        // controller's database was released. Otherwise the existing list and search state are kept.
        if (listController == null || listController.databaseWasReleased()) {
            requestMasterFoodsDatabase();
        }
    }

    /**
     * The listener built here may be called after the request returns, so each callback checks
     * isActivityGone before touching any view.
     */
    private void requestMasterFoodsDatabase() {
        PreloadedDatabaseManager.DatabaseLoadingListener<MasterFoodsDatabaseDefinition> loadingListener = new PreloadedDatabaseManager.DatabaseLoadingListener<MasterFoodsDatabaseDefinition>() {
            @Override
            public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
                if (!isActivityGone()) {
                    initializeWithMasterFoodsDb(database);
                }
            }

            @Override
            public void onLoadingStarted() {
                if (!isActivityGone()) {
                    loadingViewController.showLoadingView(R.string.recipe_loading);
                }
            }

            @Override
            public void onLoadingFailed(PreloadedDatabaseFailure failureReason) {
                if (!isActivityGone()) {
                    // The error text is the recipe_load_error format with the configured support
                    // email filled in; the failure reason itself is not shown.
                    ProgramConfigurationSettings configurationSettings = new ProgramConfigurationSettings(context);
                    String supportEmailAddress = configurationSettings.getSupportEmail();
                    loadingViewController.showErrorView(context.getString(R.string.recipe_load_error,
                            supportEmailAddress));
                }
            }
        };

        MasterFoodsDatabaseDefinition.getInstance().getManager(context).requestDatabase(loadingListener);
    }

    /**
     * Runs on each database delivery and replaces the adapter and both controllers. The loading
     * view is swapped out on every delivery.
     */
    private void initializeWithMasterFoodsDb(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase) {
        // If we've shown a loading view, remove it
        loadingViewController.showMainView();

        // Set up our views & controllers
        RecipeSearchAdapter adapter = new RecipeSearchAdapter(context);
        // The adapter serves as both the data source and the item click handler.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // The view set as empty view in onViewCreated is cast to TextView here, so the
        // android.R.id.empty view in the layout must be a TextView.
        listController = new RecipeListController(listView, (TextView) listView.getEmptyView(),
                adapter, masterFoodsDatabase);
        // The list controller is the search listener, so every search this view controller runs
        // reaches the new database through it.
        searchController = new RecipeSearchViewController(context, listController);

        // ... and now kick off the initial search
        searchController.doSearch();
    }


    /**
     * True once the fragment context is destroyed; the database callbacks use it so they never
     * update views after that point.
     */
    protected boolean isActivityGone() {
        return context.isDestroyed();
    }


}
