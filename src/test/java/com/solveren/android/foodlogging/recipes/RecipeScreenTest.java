/*
 * Tests recipes from the unpacked foods database on the recipe screen and in the recipe list. open
 * unpacks the database, loads a recipe by UUID with RecipeLoader, and launches RecipeActivity the
 * way a search result does. It then waits until the screen's pager has pages. setUp clears the
 * database definition and the recipe caches, so each test loads recipes again. The tests read the
 * screen's texts and follow the log button's intent. They toggle the favorite item against the
 * favorites table, and they check the nutrition tab's split by color. One test hosts
 * RecipeSearchFragment alone and switches its filter.
 */
package com.solveren.android.foodlogging.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchTest;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeLoader;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.recipes.favorites.RecipeFavoritesTable;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** A recipe of the foods database opened as the recipe search opens it, logged and made a favorite. */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreenTest {

    /** "Berry Overnight Oats" in src/main/sql/build_foods_database.py. */
    private static final UUID OATS = UUID.fromString("0688ae89-0c12-542d-8723-3d7c50505520");
    /** "Grilled Chicken Salad" there. */
    private static final UUID CHICKEN_SALAD = UUID.fromString("d8f6e4c2-c0e1-56ec-8afa-fbe3724bed9f");

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MasterFoodsDatabaseDefinition.clearInstance();
        RecipeLoader.clearCaches();
    }

    private Activity open(UUID recipeUuid) throws Exception {
        PreloadedDatabase<MasterFoodsDatabaseDefinition> database = FoodSearchTest.unpackFoodsDatabase(context);
        // The color system comes from the current curriculum configuration, so the recipe's colors
        // match what the screens use.
        Recipe recipe = new RecipeLoader(database, ResourceAbstraction.onAndroid(context.getResources()),
                CurriculumConfigurationManager.get(context).getCurriculumConfiguration().foodColorSystem).loadByUuid(recipeUuid);

        // As a tap on a recipe search result starts it.
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        RecipeActivity.launchForRecipeUuid(search, recipe);
        Intent intent = shadowOf(search).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.recipe_view_pager);
        // The pager gets its adapter once the recipe has loaded. The loop polls up to 200 times at
        // 25 ms and returns the screen either way.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void recipeScreenShowsItsTabsAndLogsTheRecipeIntoToday() throws Exception {
        Activity screen = open(OATS);
        List<String> texts = AppStart.visibleText(screen.getWindow().getDecorView());
        assertTrue(String.valueOf(texts), texts.contains("Berry Overnight Oats"));
        assertTrue(String.valueOf(texts), texts.contains("275 Cal per serving"));
        assertTrue(String.valueOf(texts), texts.contains("1/2 cup rolled oats"));
        assertTrue(String.valueOf(texts), texts.contains("Stir the oats and milk together in a jar."));

        AppStart.tap(screen.findViewById(R.id.log_recipe_button));
        Intent logging = shadowOf(screen).getNextStartedActivity();
        // Logging opens a modal card, not a direct write; the source extra tells the card which
        // recipe to log.
        assertEquals(SimpleModalCardActivity.class.getName(), logging.getComponent().getClassName());
        FoodLoggingSource source = (FoodLoggingSource) logging.getSerializableExtra("EXTRA_FOOD_LOGGING_SOURCE");
        assertEquals(OATS, source.getRecipeUuid());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRecipeListShowsEachRecipeOnceAllIsPickedOnTheFilter() throws Exception {
        FoodSearchTest.unpackFoodsDatabase(context);
        // The recipe list, as the home screen's Recipes tab holds it.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist before the filter is looked up.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecipeSearchFragment()).commitNow();
        View root = screen.getWindow().getDecorView();
        ViewGroup filter = (ViewGroup) screen.findViewById(R.id.recipe_search_filter_picker);
        // The filter fills its items after setup, so the test waits until at least one exists.
        AppStart.waitUntil(() -> filter.getChildCount() > 0);

        // With no favorites stored, the Favorites filter shows only the empty message; switching
        // back to All must list both recipes.
        pick(filter, "Favorites");
        AppStart.waitUntil(() -> AppStart.visibleText(root).contains("You have no favorite recipes yet."));
        pick(filter, "All");
        AppStart.waitUntil(() -> AppStart.visibleText(root).containsAll(Arrays.asList("Berry Overnight Oats", "Grilled Chicken Salad")));
    }

    /** A tap on an item of the filter tape, which takes the touch itself and centres the item under the finger. */
    private static void pick(ViewGroup tape, String label) {
        // Each child must be a TextView; the last child whose text equals the label is kept, and
        // the item stays null if none does.
        View item = null;
        for (int i = 0; i < tape.getChildCount(); i++) {
            item = label.equals(((TextView) tape.getChildAt(i)).getText().toString()) ? tape.getChildAt(i) : item;
        }
        AppStart.touch(item);
    }

    @Test
    public void theFavoriteToggleIsStoredForTheRecipe() throws Exception {
        Activity screen = open(OATS);
        // The options menu is built by hand on a RoboMenu, so its favorite item can be clicked
        // without an action bar.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem favorite = menu.findItem(R.id.recipe_favorite);
        // A separate table over the same database reads what the screen stored.
        RecipeFavoritesTable favorites = new RecipeFavoritesTable(CalorificDatabase.getInstance(context));

        ((RoboMenuItem) favorite).click();
        // Each click flips the stored state: the first marks the recipe a favorite, and the second
        // removes it.
        assertTrue(favorites.isFavorite(OATS));
        ((RoboMenuItem) favorite).click();
        assertFalse(favorites.isFavorite(OATS));
    }

    @Test
    public void nutritionTabSplitsAServingByColorWithTheLargestIngredientsFirst() throws Exception {
        // Within each color, ingredients are ordered by calories, so the green group reads 22, 16
        // and 8 Cal, which add up to the 46 Cal total.
        Activity screen = open(CHICKEN_SALAD);
        // Per serving: green 46 of 390 Cal (11%), yellow 284 (72%), red 60 (15%); shares are truncated.
        assertEquals(Arrays.asList("11", "%", "Green calories", "Tomato", "22 Cal", "Romaine lettuce", "16 Cal", "Cucumber", "8 Cal",
                        "72", "%", "Yellow calories", "Chicken breast, grilled", "284 Cal",
                        "15", "%", "Red calories", "Olive oil", "60 Cal"),
                AppStart.visibleText(screen.findViewById(R.id.recipe_nutrition_view_container)));
    }
}
