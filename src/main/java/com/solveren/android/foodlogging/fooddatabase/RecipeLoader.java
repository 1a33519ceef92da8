/*
 * Turns stored recipe rows into Recipe objects. Rows are fetched from RecipeItemTable by search
 * document id or by UUID, and their JSON columns are parsed. Ingredient foods are then loaded in
 * one bulk call through DisplayableFoodFactory and attached to each ingredient. Both public load
 * paths end in composeItemsIntoRecipes, which first takes already resolved recipes from a static
 * LRU cache shared by every instance and then builds the rest. A recipe that references a food
 * UUID the factory did not return is logged and left out of the result, while malformed JSON
 * aborts the whole load with a RuntimeException.
 */
package com.solveren.android.foodlogging.fooddatabase;

import android.support.v4.util.LruCache;

import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.recipes.models.RecipeIngredient;
import com.solveren.android.foodlogging.recipes.models.RecipeIngredientDetails;
import com.solveren.android.foodlogging.recipes.models.RecipeItem;
import com.solveren.android.foodlogging.recipes.models.RecipeStep;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.FoodColorSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeLoader {
    private final RecipeItemTable recipeItemTable;
    private final DisplayableFoodFactory displayableFoodFactory;
    /**
     * Orders recipes greenest first. The percentages are scaled by 100 and subtracted right minus
     * left, so lhs 40 and rhs 60 give 6000 - 4000 = 2000, a positive result that puts lhs after
     * rhs. Equal percentages fall back to ascending recipe name.
     */
    private static final Comparator<Recipe> HEALTHINESS_COMPARATOR = new Comparator<Recipe>() {
        @Override
        public int compare(Recipe lhs, Recipe rhs) {

            int diff = rhs.getPercentGreen() * 100 - lhs.getPercentGreen() * 100;
            if (diff == 0) {
                // If healthiness is equal, compare by name:
                diff = lhs.getRecipeName().compareTo(rhs.getRecipeName());
            }
            return diff;
        }
    };

    private static final int RECIPE_LRU_SIZE = 100;

    /**
     * Because the cache is static, its at most 100 recipes, keyed by recipe UUID, are shared by
     * every RecipeLoader and stay until clearCaches evicts them.
     */
    private static final LruCache<UUID, Recipe> RECIPE_CACHE = new LruCache<UUID, Recipe>(RECIPE_LRU_SIZE);


    /**
     * Both collaborators are built over the same search database, so recipe rows and ingredient
     * foods come from one source.
     */
    public RecipeLoader(SqliteAbstraction.SearchDatabase database, ResourceAbstraction.FoodResources resources, FoodColorSystem foodColorSystem) {
        recipeItemTable = new RecipeItemTable(database);
        displayableFoodFactory = new DisplayableFoodFactory(database, resources, foodColorSystem);
    }

    /**
     * Adapts the preloaded Android database through SqliteAbstraction.onAndroid and delegates to
     * the main constructor.
     */
    public RecipeLoader(PreloadedDatabase<MasterFoodsDatabaseDefinition> database, ResourceAbstraction.FoodResources resources, FoodColorSystem foodColorSystem) {
        this(SqliteAbstraction.onAndroid(database.getDatabase()), resources, foodColorSystem);
    }

    /**
     * The result holds only recipes that passed validation, so it can be shorter than the id list.
     * Its order is cached hits first, then freshly composed recipes.
     */
    public List<Recipe> loadRecipesBySearchIds(List<Long> searchDocumentIds) {
        List<RecipeItem> recipeItems = recipeItemTable.findAllBySearchDocumentIds(searchDocumentIds);
        List<Recipe> recipes = composeItemsIntoRecipes(recipeItems);
        return recipes;
    }

    /**
     * Returns null when nothing valid is found for the UUID, including when the recipe was dropped
     * for an unknown ingredient food. More than one match is treated as a broken invariant and
     * throws.
     */
    public Recipe loadByUuid(UUID uuid) {
        final List<Recipe> candidates = loadByUuids(Collections.singletonList(uuid));
        final Recipe recipe;
        if (candidates.isEmpty()) {
            recipe = null;
        } else if (candidates.size() == 1) {
            recipe = candidates.get(0);
        } else {
            throw new IllegalStateException("Got two entries for one UUID, how could this be? uuid = " + uuid);
        }
        return recipe;
    }

    public List<Recipe> loadByUuids(Collection<UUID> uuids) {
        List<Recipe> recipes = new ArrayList<Recipe>();

        // Filter uuids by cache
        Iterator<UUID> uuidIterator = uuids.iterator();
        // Cache hits are removed from the passed collection itself. The caller must therefore pass
        // a modifiable collection, and it shrinks to the UUIDs that still need a database lookup.
        while (uuidIterator.hasNext()) {
            UUID uuid = uuidIterator.next();
            final Recipe recipe = RECIPE_CACHE.get(uuid);
            if (recipe != null) {
                uuidIterator.remove();
                recipes.add(recipe);
            }
        }

        // Skips the table query when every UUID was served from the cache. Rows from the table go
        // through the cache check and validation again in composeItemsIntoRecipes.
        if (!uuids.isEmpty()) {
            List<RecipeItem> items = recipeItemTable.findAllByUuids(uuids);
            recipes.addAll(composeItemsIntoRecipes(items));
        }

        return recipes;
    }

    /**
     * Changes recipeItems: items already in the cache are removed from it, so the later steps only
     * parse and load items that are not cached.
     */
    private List<Recipe> composeItemsIntoRecipes(List<RecipeItem> recipeItems) {
        List<Recipe> recipes = new ArrayList<Recipe>(recipeItems.size());
        // Check if any of the loaded items has already been resolved into a recipe - if yes, use it and ignore the item
        Iterator<RecipeItem> recipeItemIterator = recipeItems.iterator();
        while (recipeItemIterator.hasNext()) {
            RecipeItem recipeItem = recipeItemIterator.next();
            final Recipe recipe = RECIPE_CACHE.get(recipeItem.getUuid());
            if (recipe != null) {
                recipeItemIterator.remove();
                recipes.add(recipe);
            }
        }

        // First load compositions and foods in bulk for the rest of uuids
        final Map<UUID, List<RecipeIngredient>> compositionByUuidMap = new LinkedHashMap<UUID, List<RecipeIngredient>>(recipeItems.size());
        // Collecting ingredient UUIDs in a set means a food used by several recipes, or twice in
        // one recipe, is requested from the factory only once. Compositions are parsed once here
        // and looked up again by UUID when the recipes are built.
        final Set<UUID> ingredientUuids = new HashSet<UUID>();
        for (RecipeItem recipeItem : recipeItems) {
            final List<RecipeIngredient> rawComposition = parseRecipeComposition(recipeItem.getRecipeCompositionJson());
            compositionByUuidMap.put(recipeItem.getUuid(), rawComposition);
            for (RecipeIngredient ingredient : rawComposition) {
                ingredientUuids.add(ingredient.getFoodUuid());
            }
        }

        // Index loaded ingredient foods by food uuid, or by category uuid for categories
        Map<UUID, DisplayableFood> foodsByUuidMap = new HashMap<UUID, DisplayableFood>();
        // An ingredient's food UUID may name either a food or a category, so each loaded entry is
        // indexed under whichever id it carries. This lets validateRecipe and
        // getDecoratedIngredients resolve both kinds with one map.
        for (DisplayableFood food : displayableFoodFactory.loadByUuids(ingredientUuids)) {
            // TODO: Fix via proper type safety;
            if (food.getUuid() != null) {
                foodsByUuidMap.put(food.getUuid(), food);
            } else if (food.getCategoryUuid() != null) {
                foodsByUuidMap.put(food.getCategoryUuid(), food);
            } else {
                // An entry with neither id could never be matched to an ingredient, so composition
                // stops with an exception.
                throw new IllegalStateException("Error composing recipe, loaded food is neither a food nor a category.");
            }
        }

        // Iterate over recipe items to build recipes
        for (RecipeItem recipeItem : recipeItems) {
            List<RecipeStep> steps = parseRecipeSteps(recipeItem.getRecipeStepsJson());
            List<String> ingredients = parseIngredients(recipeItem.getIngredientsJson());
            // If two items share a UUID, the map kept only the last composition parsed, and both
            // items are built from it.
            final List<RecipeIngredient> rawComposition = compositionByUuidMap.get(recipeItem.getUuid());
            // Invalid recipes are simply not added; the only trace of them is the crash log
            // entries.
            if (validateRecipe(recipeItem, rawComposition, foodsByUuidMap)) {
                final List<RecipeIngredientDetails> composition = getDecoratedIngredients(rawComposition, foodsByUuidMap);
                Recipe recipe = new Recipe(recipeItem, steps, ingredients, composition);
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * Checks every ingredient instead of stopping at the first miss, so each unknown food UUID in
     * a recipe gets its own logged exception. For example, two unknown ingredients give two log
     * entries and false.
     */
    private boolean validateRecipe(RecipeItem recipeItem, List<RecipeIngredient> rawComposition, Map<UUID, DisplayableFood> foodsByUuidMap) {
        boolean isRecipeValid = true;
        for (RecipeIngredient ingredient : rawComposition) {
            final DisplayableFood displayableFood = foodsByUuidMap.get(ingredient.getFoodUuid());
            if (displayableFood == null) {
                isRecipeValid = false;
                final String exceptionMessage = String.format(
                        "Recipe validation failed: Recipe with name '%s' and uuid '%s' references unknown food uuid '%s'", recipeItem.getName(), recipeItem.getUuid().toString(), ingredient.getFoodUuid().toString());
                CrashLogger.logException(new RuntimeException(exceptionMessage));
            }
        }
        return isRecipeValid;

    }

    /**
     * An empty JSON array yields an empty composition, and such a recipe passes validation with no
     * ingredients. Unparsable JSON becomes an unchecked exception that ends the whole composition.
     */
    private List<RecipeIngredient> parseRecipeComposition(String recipeCompositionJsonString) {
        try {
            JSONArray compositionJson = new JSONArray(recipeCompositionJsonString);
            List<RecipeIngredient> composition = new ArrayList<RecipeIngredient>();
            if (compositionJson != null && compositionJson.length() > 0) {
                for (int i = 0; i < compositionJson.length(); i++) {
                    JSONObject ingredientsObject = compositionJson.getJSONObject(i);
                    RecipeIngredient ingredient = RecipeIngredient.fromJsonObject(ingredientsObject);
                    composition.add(ingredient);
                }
            }
            return composition;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same parsing scheme as parseRecipeComposition, building each step from its JSON
     * object in array order.
     */
    private List<RecipeStep> parseRecipeSteps(String recipeStepsJsonString) {
        try {
            JSONArray stepsJson = new JSONArray(recipeStepsJsonString);
            List<RecipeStep> steps = new ArrayList<RecipeStep>();
            if (stepsJson != null && stepsJson.length() > 0) {
                for (int i = 0; i < stepsJson.length(); i++) {
                    JSONObject stepObject = stepsJson.getJSONObject(i);
                    RecipeStep step = RecipeStep.fromJsonObject(stepObject);
                    steps.add(step);
                }
            }
            return steps;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ingredient lines are read as strings in array order. A JSON error aborts the load like the
     * other parsers.
     */
    private List<String> parseIngredients(String ingredientsJsonString) {
        try {
            JSONArray ingredientsJson = new JSONArray(ingredientsJsonString);
            List<String> ingredients = new ArrayList<String>();
            if (ingredientsJson != null && ingredientsJson.length() > 0) {
                for (int i = 0; i < ingredientsJson.length(); i++) {
                    String engredient = ingredientsJson.getString(i);
                    ingredients.add(engredient);
                }
            }
            return ingredients;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called only for recipes that passed validateRecipe, so every lookup here finds a food.
     */
    private List<RecipeIngredientDetails> getDecoratedIngredients(List<RecipeIngredient> rawComposition, Map<UUID, DisplayableFood> foodsByUuidMap) {
        List<RecipeIngredientDetails> decorated = new ArrayList<RecipeIngredientDetails>(rawComposition.size());
        for (RecipeIngredient ingredient : rawComposition) {
            final DisplayableFood food = foodsByUuidMap.get(ingredient.getFoodUuid());
            final RecipeIngredientDetails details = new RecipeIngredientDetails(ingredient, food);
            decorated.add(details);
        }
        return decorated;
    }

    /**
     * Removes recipes whose publish date lies strictly after the current time. A recipe with no
     * publish date is kept, as is one dated exactly now.
     */
    private void filterUnpublishedRecipes(List<Recipe> recipes) {
        final Calendar now = Calendar.getInstance();
        Iterator<Recipe> recipeIterator = recipes.iterator();
        while (recipeIterator.hasNext()) {
            Recipe recipe = recipeIterator.next();
            final Calendar publishDate = recipe.getPublishDate();
            if (publishDate != null && publishDate.after(now)) {
                recipeIterator.remove();
            }
        }
    }

    /**
     * Evicts the static cache for every RecipeLoader at once, since the cache is not per instance.
     */
    public static void clearCaches() {
        RECIPE_CACHE.evictAll();
    }

    /**
     * Drops items whose tag cloud JSON contains a fixed substring, using a plain substring test
     * rather than a JSON parse. Items whose tag cloud StringUtils.isEmpty reports as empty are
     * kept.
     */
    private void filterRodaleRecipes(List<RecipeItem> recipeItems) {
        Iterator<RecipeItem> recipeIterator = recipeItems.iterator();
        while (recipeIterator.hasNext()) {
            RecipeItem recipeItem = recipeIterator.next();
            if (!StringUtils.isEmpty(recipeItem.getTagCloudJson())) {
                String tagCloudJson = recipeItem.getTagCloudJson();
                if (!StringUtils.isEmpty(tagCloudJson) && tagCloudJson.contains("Rodale")) {
                    recipeIterator.remove();
                }
            }
        }
    }
}
