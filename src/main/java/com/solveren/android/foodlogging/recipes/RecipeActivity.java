/*
 * Shows one recipe: a header image and title taken from intent extras, three tabs (overview,
 * instructions, nutrition) over a ViewPager, and a favorite toggle in the options menu. onCreate
 * reads the extras and wires the views. The pager adapter is installed only in onResume, once the
 * master foods database is available behind a waiting dialog; initWithMasterFoodsDatabase then
 * loads the recipe by UUID and builds the adapter. Page changes move the tab indicator by
 * reweighting two spacer views, and scroll callbacks from the pages collapse or expand the header
 * through toggleHeaderView. launchForRecipeUuid builds the intent that onCreate expects, and
 * getIntentToLogRecipe opens the today screen to log the recipe.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.TodayFragment;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeLoader;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.recipes.favorites.RecipeFavoritesTable;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.foodlogging.FoodColorSystem;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class RecipeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * launchForRecipeUuid writes all three extras and onCreate reads them back.
     */
    public static final String EXTRA_RECIPE_UUID = "EXTRA_RECIPE_UUID";
    public static final String EXTRA_RECIPE_IMAGE_URL = "EXTRA_RECIPE_IMAGE_URL";
    public static final String EXTRA_RECIPE_TITLE = "EXTRA_RECIPE_TITLE";
    /**
     * The two indicator spacers share a row, so their weights place the indicator: overview uses
     * left 1 and right 6, instructions uses 7 and 7 (centered), and nutrition uses 6 and 1.
     */
    private static final int TAB_CENTERED_WEIGHT = 7;
    private static final int LAYOUT_TRANSITION_ANIMATION_DURATION_IN_MILLIS = 300;

    private static final int TAB_ON_THE_LEFT_WEIGHT = 1;
    private static final int TAB_ON_THE_RIGHT_WEIGHT = 6;

    private UUID recipeUuid;
    private RecipeFavoritesTable recipeFavoritesTable;
    /**
     * Stays null until the database callback has run initWithMasterFoodsDatabase.
     */
    private Recipe recipe;

    private List<View> tabs;
    private ViewGroup recipeImageContainer;
    private ImageView recipeImage;
    private ViewGroup rootLayout;
    private View tabIndicatorSpacerLeft;
    private View tabIndicatorSpacerRight;
    /**
     * In-memory copy of the favorites table value, read once in onCreate and flipped by the menu
     * item.
     */
    private boolean isFavorite;
    private ViewPager viewPager;
    /**
     * Starts false (header expanded) and is flipped only inside toggleHeaderView's version check.
     */
    private boolean isImageViewCollapsed;

    //<editor-fold desc="Lifecycle Callbacks">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActivityDecorator(this)
                .showBackButtonWithoutTitle()
                .setupContentLayout(R.layout.recipe_screen);

        Intent intent = getIntent();

        // The extra must hold a UUID, or this cast fails.
        recipeUuid = (UUID)intent.getSerializableExtra(EXTRA_RECIPE_UUID);

        recipeFavoritesTable = new RecipeFavoritesTable(CalorificDatabase.getInstance(this));
        isFavorite = recipeFavoritesTable.isFavorite(recipeUuid);

        String title = intent.getStringExtra(EXTRA_RECIPE_TITLE);
        TextView recipeTitle = (TextView) findViewById(R.id.recipe_overview_title);
        recipeTitle.setText(title);

        String imageUrl = intent.getStringExtra(EXTRA_RECIPE_IMAGE_URL);
        rootLayout = (ViewGroup)findViewById(R.id.recipe_root_layout);
        // Layout transitions on the root, the image container and the tab container animate the
        // height and weight changes over 300 ms.
        ViewUtils.addTransitionIfJellyBeanOrAbove(rootLayout, LAYOUT_TRANSITION_ANIMATION_DURATION_IN_MILLIS);

        recipeImageContainer = (ViewGroup)findViewById(R.id.recipe_image_container);
        ViewUtils.addTransitionIfJellyBeanOrAbove(recipeImageContainer, LAYOUT_TRANSITION_ANIMATION_DURATION_IN_MILLIS);

        ViewGroup tabContainer = (ViewGroup)findViewById(R.id.recipe_tab_indicator_container);
        ViewUtils.addTransitionIfJellyBeanOrAbove(tabContainer, LAYOUT_TRANSITION_ANIMATION_DURATION_IN_MILLIS);

        recipeImage = (ImageView) findViewById(R.id.recipe_image);

        tabIndicatorSpacerLeft = findViewById(R.id.recipe_tab_indicator_spacer_left);
        tabIndicatorSpacerRight = findViewById(R.id.recipe_tab_indicator_spacer_right);

        // Picasso cannot load an empty image url.
        if(!StringUtils.isEmpty(imageUrl)) {
            PicassoImageLoader.getPicasso(this).load(imageUrl).into(recipeImage);
        }

        viewPager = (ViewPager)findViewById(R.id.recipe_view_pager);
        // A limit of 2 keeps all three pages alive at once, so each page's scroll observer stays
        // attached.
        viewPager.setOffscreenPageLimit(2);
        // The list order must match RecipeViews ordinals, because onPageSelected selects tabs by
        // pager position.
        tabs = new ArrayList<>(3);
        tabs.add(findViewById(R.id.recipe_tab_overview));
        tabs.add(findViewById(R.id.recipe_tab_instructions));
        tabs.add(findViewById(R.id.recipe_tab_nutrition));

        for (View tab : tabs) {
            tab.setOnClickListener(this);
            // The click is routed through onClick, which asks the pager for the overview page.
            if ( tab.getId() == R.id.recipe_tab_overview ) {
                // Trigger the first tab to adjust the layout to overview
                tab.performClick();
            }
            // Only the overview tab starts out selected.
            tab.setSelected( tab.getId() == R.id.recipe_tab_overview);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is set only from the database callback, so this runs on the first resume and
        // on any later resume where no adapter is attached yet.
        if (getWindow() == null || viewPager == null || viewPager.getAdapter() == null) {
            final FragmentContext context = new FragmentContext(this);
            FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(context,
                    new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
                        @Override
                        public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
                            // Skips initialization when the callback arrives after the activity
                            // has been destroyed.
                            if(!context.isDestroyed()) {
                                initWithMasterFoodsDatabase(database);
                            }
                        }
                    });
        }
    }

    private void initWithMasterFoodsDatabase( final PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
        final ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(getResources());

        final FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(getApplicationContext())
                .getCurriculumConfiguration().foodColorSystem;

        RecipeLoader recipeLoader = new RecipeLoader(database, foodResources, foodColorSystem);

        // Sets the recipe field that the log listener reads later.
        recipe = recipeLoader.loadByUuid(recipeUuid);

        // Set up the tab views
        RecipeViewPagerAdapter.OnLogRecipeListener logRecipeListener = new RecipeViewPagerAdapter.OnLogRecipeListener() {
            @Override
            public void logRecipe() {
                // The listener reads the recipe field when it is clicked, so it uses whatever
                // recipe is loaded at that moment.
                Intent launchIntent = RecipeActivity.getIntentToLogRecipe(RecipeActivity.this, recipe);
                startActivity(launchIntent);
            }
        };

        ScrollViewObserverHelper.OnScrollViewActionListener scrollStateListener = new ScrollViewObserverHelper.OnScrollViewActionListener() {
            @Override
            public void scrolledToTop() {
                // The checks make each callback idempotent, because toggleHeaderView flips state
                // on every call: it expands only when collapsed and collapses only when expanded.
                if (isImageViewCollapsed) {
                    toggleHeaderView();
                }
            }

            @Override
            public void scrolledAwayFromTop() {
                if (!isImageViewCollapsed) {
                    toggleHeaderView();
                }
            }
        };
        RecipeViewPagerAdapter adapter =
                new RecipeViewPagerAdapter(this, logRecipeListener, scrollStateListener, recipe);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) tabIndicatorSpacerLeft.getLayoutParams();
                LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tabIndicatorSpacerRight.getLayoutParams();
                // The pager position indexes RecipeViews directly, so the adapter's page order
                // must match the enum order.
                RecipeViewPagerAdapter.RecipeViews view = RecipeViewPagerAdapter.RecipeViews.values()[position];

                if (view == RecipeViewPagerAdapter.RecipeViews.OVERVIEW) {
                    paramsLeft.weight = TAB_ON_THE_LEFT_WEIGHT;
                    paramsRight.weight = TAB_ON_THE_RIGHT_WEIGHT;
                } else if (view == RecipeViewPagerAdapter.RecipeViews.INSTRUCTIONS) {
                    paramsLeft.weight = TAB_CENTERED_WEIGHT;
                    paramsRight.weight = TAB_CENTERED_WEIGHT;
                } else if (view == RecipeViewPagerAdapter.RecipeViews.NUTRITION) {
                    paramsLeft.weight = TAB_ON_THE_RIGHT_WEIGHT;
                    paramsRight.weight = TAB_ON_THE_LEFT_WEIGHT;
                }

                // Reassigning the params makes the new weights take effect, and the tab
                // container's layout transition animates them.
                tabIndicatorSpacerLeft.setLayoutParams(paramsLeft);
                tabIndicatorSpacerRight.setLayoutParams(paramsRight);

                // Marks only the tab at the new position as selected, relying on the tab order
                // matching the pages.
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setSelected(i == position);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recipe_favorite_menu, menu);

        MenuItem favoriteMenuItem = menu.findItem(R.id.recipe_favorite);
        favoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flips the state and writes it to the favorites table straight away.
                isFavorite = !isFavorite;
                recipeFavoritesTable.setFavorite(recipeUuid, isFavorite);

                // Updates the icon at once; onPrepareOptionsMenu applies the same icon whenever
                // the menu is prepared again.
                item.setIcon(getResIdForFavoriteIcon());
                if (isFavorite) {
                    // The toast appears only when the recipe becomes a favorite, not when it is
                    // removed.
                    ToastUtils.showCenteredToast(RecipeActivity.this.getBaseContext(),
                            R.drawable.recipe_favorite_toast_icon,
                            R.string.recipe_favorite_toast,0);
                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.recipe_favorite).setIcon(getResIdForFavoriteIcon());
        return super.onPrepareOptionsMenu(menu);
    }

    //</editor-fold>

    /**
     * Toggles the header image between its collapsed and expanded height.
     */
    private void toggleHeaderView() {
        // Animation requires API 16+
        if (AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
            // Expanding from collapsed uses 320 dp and collapsing uses 220 dp, converted to pixels
            // by DensityUtils.dipYToPx.
            int height = isImageViewCollapsed ? 320 : 220;

            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) recipeImageContainer.getLayoutParams();
            params.height = DensityUtils.dipYToPx(height);
            recipeImageContainer.setLayoutParams(params);
            recipeImageContainer.requestLayout();

            // Below Jelly Bean nothing changes, including the flag, so the header keeps its
            // original height.
            isImageViewCollapsed = !isImageViewCollapsed;
        }
    }

    /**
     * Puts the UUID, name and image URL extras that onCreate reads.
     */
    public static void launchForRecipeUuid(Context context, Recipe recipe) {
        Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, RecipeActivity.class);
        intent.putExtra(EXTRA_RECIPE_UUID, recipe.getUuid());
        intent.putExtra(EXTRA_RECIPE_TITLE, recipe.getRecipeName());
        intent.putExtra(EXTRA_RECIPE_IMAGE_URL, recipe.getImageUrl());
        context.startActivity(intent);
    }

    //<editor-fold desc="Touch Event Handlers">

    @Override
    public void onClick(View view) {
        // Maps each tab id to its page's ordinal and scrolls smoothly; the pager's page-change
        // listener then updates the indicator and the selected tab.
        if (view.getId() == R.id.recipe_tab_overview) {
            viewPager.setCurrentItem(RecipeViewPagerAdapter.RecipeViews.OVERVIEW.ordinal(), true);
        } else if (view.getId() == R.id.recipe_tab_instructions) {
            viewPager.setCurrentItem(RecipeViewPagerAdapter.RecipeViews.INSTRUCTIONS.ordinal(), true);
        } else if (view.getId() == R.id.recipe_tab_nutrition) {
            viewPager.setCurrentItem(RecipeViewPagerAdapter.RecipeViews.NUTRITION.ordinal(), true);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Helpers">

    private int getResIdForFavoriteIcon() {
        return isFavorite ? R.drawable.recipe_favorite_icon__checked : R.drawable.recipe_favorite_icon__unchecked;
    }

    /**
     * Builds an intent for SimpleModalCardActivity hosting TodayFragment, set to the start of the
     * current day, with a FoodLoggingSource that carries the recipe UUID.
     */
    public static Intent getIntentToLogRecipe(Context context, Recipe recipe) {
        FoodLoggingSource source = new FoodLoggingSource().setRecipeUuid(recipe.getUuid());
        Intent todayScreenIntent = ActivityDataUtils.getActivityStarter(context, SimpleModalCardActivity.class)
                .extendFromExistingBundle(SimpleModalCardActivity.createExtras(TodayFragment.class))
                .withCurrentDate(DateUtils.getBeginningOfDay(Calendar.getInstance())).getIntent();
        // The extra keys are plain string literals and must match the keys the receiving screen
        // reads.
        todayScreenIntent.putExtra("EXTRA_FOOD_LOGGING_SOURCE", source);
        // Hide the finish day button when logging a recipe.
        todayScreenIntent.putExtra("EXTRA_HIDE_FINISH_DAY", true);
        return todayScreenIntent;
    }

    //</editor-fold>
}
