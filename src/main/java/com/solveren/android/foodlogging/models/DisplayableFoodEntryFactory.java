/*
 * Turns stored food log entries into display rows and, separately, into a flat list for calorie
 * breakdowns. Both public paths first collect the distinct master-food UUIDs from the entries and
 * batch-load the matching records once, keyed by UUID through the two key builders, so each entry
 * is then resolved by map lookup instead of a query of its own. decorateFoodEntries also loads
 * category names and the referenced custom foods, then routes each entry to one decorate method
 * that picks title, subtitle, calories and flags. getFoodEntriesForBreakdown instead replaces each
 * recipe entry with per-ingredient entries scaled to the amount eaten.
 */
package com.solveren.android.foodlogging.models;

import android.content.Context;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.fooddatabase.DisplayableFoodFactory;
import com.solveren.android.foodlogging.fooddatabase.FoodCategoryCache;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeLoader;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.recipes.models.RecipeIngredientDetails;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.FoodCategory;
import com.solveren.wlc.foodlogging.FoodColorSystem;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DisplayableFoodEntryFactory
{
    /**
     * Keys loaded foods by their own UUID so that entries can be matched through
     * getMasterFoodUuid.
     */
    private static final CollectionUtils.KeyBuilder<UUID, DisplayableFood> FOOD_KEY_BUILDER = new CollectionUtils.KeyBuilder<UUID, DisplayableFood>()
    {
        @Override
        public UUID getKey(int index, DisplayableFood value)
        {
            return value.getUuid();
        }
    };

    /**
     * Recipes are looked up with the same master UUIDs as foods, so this builder keys them the
     * same way and one UUID set serves both loads.
     */
    private static final CollectionUtils.KeyBuilder<UUID, Recipe> RECIPE_KEY_BUILDER = new CollectionUtils.KeyBuilder<UUID, Recipe>()
    {
        @Override
        public UUID getKey(int index, Recipe value) {
            return value.getUuid();
        }
    };

    public static List<DisplayableFoodEntry> decorateFoodEntries(Context context, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDb,
            Collection<FoodEntry> foodEntries)
    {
        // Loaders are built on every call from the context's resources and the curriculum's color
        // system; this class keeps no state between calls.
        ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
        FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().foodColorSystem;
        DisplayableFoodFactory displayableFoodFactory = new DisplayableFoodFactory(masterFoodsDb, foodResources, foodColorSystem);

        RecipeLoader recipeLoader = new RecipeLoader(masterFoodsDb, foodResources, foodColorSystem);

        // A single UUID set drives both the food batch load and the recipe batch load.
        Collection<UUID> masterFoodsUuids = getMasterFoodsUuidsFromEntries(foodEntries);
        Map<UUID, DisplayableFood> foodsMap = CollectionUtils.mapFromCollection(displayableFoodFactory.loadByUuids(masterFoodsUuids), FOOD_KEY_BUILDER);
        Map<UUID, Recipe> recipeMap = CollectionUtils.mapFromCollection(recipeLoader.loadByUuids(masterFoodsUuids), RECIPE_KEY_BUILDER);
        Map<String, String> categoryNameLookup = getCategoryNameByCodeLookupMap(masterFoodsDb);
        Map<UUID, FoodEntry> customFoodsMap = getCustomFoodEntryMap(context, foodEntries);

        List<DisplayableFoodEntry> decorators = new ArrayList<DisplayableFoodEntry>(foodEntries.size());
        // The order of the checks sets priority: a skipped-meal marker wins over everything, and a
        // master UUID found among foods is shown as a food even if a recipe with that UUID was
        // also loaded. Entries matching none of the maps fall through to the basic decorator, and
        // rows keep the input order.
        for (FoodEntry entry : foodEntries)
        {
            DisplayableFoodEntry decorator = null;
            if (entry.isSkippedMealMarker())
            {
                decorator = decorateSkippedMeal(context, entry);
            }
            else if (foodsMap.containsKey(entry.getMasterFoodUuid()))
            {
                decorator = decorateFood(context, entry, foodsMap.get(entry.getMasterFoodUuid()));
            }
            else if (customFoodsMap.containsKey(entry.getCustomFoodUuid()))
            {
                decorator = decorateCustomFood(context, entry, customFoodsMap.get(entry.getCustomFoodUuid()));
            }
            else if (recipeMap.containsKey(entry.getMasterFoodUuid()))
            {
                decorator = decorateRecipe(context, entry, recipeMap.get(entry.getMasterFoodUuid()));
            }
            else
            {
                decorator = decorateBasicFoodEntry(context, entry, categoryNameLookup);
            }

            if (decorator != null)
            {
                decorators.add(decorator);
            }
        }

        return decorators;
    }

    public static List<FoodEntry> getFoodEntriesForBreakdown(Context context, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDb,
            Collection<FoodEntry> foodEntries)
    {
        ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
        FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().foodColorSystem;
        RecipeLoader recipeLoader = new RecipeLoader(masterFoodsDb, foodResources, foodColorSystem);
        Collection<UUID> masterFoodsUuids = getMasterFoodsUuidsFromEntries(foodEntries);
        Map<UUID, Recipe> recipeMap = CollectionUtils.mapFromCollection(recipeLoader.loadByUuids(masterFoodsUuids), RECIPE_KEY_BUILDER);
        List<FoodEntry> allFoodEntries = new ArrayList<FoodEntry>(foodEntries.size());

        for (FoodEntry entry : foodEntries)
        {
            // Skipped-meal markers are left out of the breakdown entirely.
            if (!entry.isSkippedMealMarker())
            {
                if (recipeMap.containsKey(entry.getMasterFoodUuid()))
                {
                    Recipe recipe = recipeMap.get(entry.getMasterFoodUuid());
                    for(RecipeIngredientDetails ingredientDetail: recipe.getComposition())
                    {
                        // The eaten servings are the entry's calories divided by the recipe's
                        // per-serving calories, and each ingredient is scaled by that: an entry of
                        // 600 with 300 per serving gives 2, so a 120-calorie ingredient becomes
                        // 240. The int cast on the next line truncates rather than rounds.
                        double servings = entry.getCaloriesForFoodEntry() / recipe.getCaloriesPerServing();
                        // Each derived entry takes the ingredient's own color and UUID in place of
                        // the recipe's, so the breakdown counts calories by the ingredients' food
                        // types.
                        FoodEntry foodEntry = getFoodEntry(entry, ingredientDetail.getColor(), (int)(ingredientDetail.getCalories() * servings), ingredientDetail.getUuid());
                        allFoodEntries.add(foodEntry);
                    }
                }
                else
                {
                    // Entries that are not recipes pass through unchanged, as the same object.
                    allFoodEntries.add(entry);
                }
            }
        }

        return allFoodEntries;
    }

    private static FoodEntry getFoodEntry(FoodEntry parentEntry, FoodType foodType, int calories, UUID foodUuid)
    {
        // Copies the parent's insert time, date, slot, category code, search term, servings,
        // custom-food UUID and extra data, so derived entries stay in the parent's meal; only the
        // food type, calories and master UUID come from the ingredient.
        return FoodEntry.getFoodEntry(parentEntry.getTimeInserted(), parentEntry.getDateConsumed(), parentEntry.getTimeSlot(), foodType,
                null, parentEntry.getFoodCategoryCode(), parentEntry.getMatchedSearchTerm(), calories, parentEntry.getServings(),
                foodUuid, parentEntry.getCustomFoodUuid(), parentEntry.getExtraDataJson());
    }

    public static Set<UUID> getMasterFoodsUuidsFromEntries(Collection<FoodEntry> foodEntries)
    {
        // The set removes duplicates, so a food logged several times is loaded once; entries with
        // no master UUID are skipped.
        Set<UUID> uuids = new HashSet<UUID>();
        for (FoodEntry entry : foodEntries)
        {
            if (entry.getMasterFoodUuid() != null)
            {
                uuids.add(entry.getMasterFoodUuid());
            }
        }
        return uuids;
    }

    private static Map<String, String> getCategoryNameByCodeLookupMap(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDb)
    {
        Map<String, String> categoryNameLookup = new HashMap<String, String>();

        // Maps category codes to names; if two categories share a code, the one later in the
        // cache's order wins.
        FoodCategoryCache foodCategoryCache = FoodCategoryCache.getInstance(masterFoodsDb);
        Collection<FoodCategory> categories = foodCategoryCache.getCategories();
        for (FoodCategory category : categories)
        {
            categoryNameLookup.put(category.getCode(), category.getName());
        }

        return categoryNameLookup;
    }

    private static Map<UUID, FoodEntry> getCustomFoodEntryMap(Context context, Collection<FoodEntry> foodEntries)
    {
        Set<UUID> uuids = new HashSet<UUID>();
        for (FoodEntry entry : foodEntries)
        {
            if (entry.getCustomFoodUuid() != null)
            {
                uuids.add(entry.getCustomFoodUuid());
            }
        }

        // One query fetches all referenced custom foods; it also runs, with an empty set, when no
        // entry has a custom UUID.
        FoodEntriesTable foodEntriesTable = FoodEntriesTable.createInstance(context);
        List<FoodEntry> entries = foodEntriesTable.getCustomFoods(uuids);

        Map<UUID, FoodEntry> entryMap = new HashMap<UUID, FoodEntry>(uuids.size());
        for (FoodEntry entry : entries)
        {
            // Keyed by custom-food UUID; if the query returns several rows for one UUID, the last
            // one is kept.
            entryMap.put(entry.getCustomFoodUuid(), entry);
        }

        return entryMap;
    }

    private static DisplayableFoodEntry decorateSkippedMeal(Context context, FoodEntry entry)
    {
        // Builds a text-only row by inserting the slot's lowercase long name into the skip-meal
        // string, with an empty percent map and zero calories; it is the only decorator that
        // passes true as the final flag.
        String slotName = TimeSlotUtils.getSlotLongNameLowerCase(entry.getTimeSlot(), context);
        String skipMealText = context.getString(R.string.skip_meal_item_text, slotName);
        Map<FoodType, Integer> percentMap = Collections.emptyMap();

        return new DisplayableFoodEntry(entry.getRowId(), percentMap, 0, skipMealText, null, null, false, false, false, false, true);
    }

    private static DisplayableFoodEntry decorateBasicFoodEntry(Context context, FoodEntry entry, Map<String, String> categoryNameLookup)
    {
        // Title priority: first the matched search term with a category or color subtitle, then a
        // non-empty stored brand and name, then the category or color label alone. An unknown code
        // gives a null categoryName, which getCategoryNameOrColor replaces with the food type
        // label.
        String categoryName = categoryNameLookup.get(entry.getFoodCategoryCode());
        String userProvidedName = entry.getStoredBrandAndName();
        String title;
        String subtitle = null;
        if (entry.getMatchedSearchTerm() != null)
        {
            title = entry.getMatchedSearchTerm();
            subtitle = getCategoryNameOrColor(context, entry.getFoodType(), categoryName);
            // Drops a subtitle that would repeat the title, for example a search term identical to
            // the category name.
            if (title.equals(subtitle))
            {
                subtitle = null;
            }
        }
        else if (!StringUtils.isEmpty(userProvidedName))
        {
            title = userProvidedName;
        }
        else
        {
            title = getCategoryNameOrColor(context, entry.getFoodType(), categoryName);
        }

        Integer calories = entry.getCaloriesForFoodEntry();
        String servingsText = entry.getServingsText();
        Map<FoodType, Integer> percentMap = entry.getCaloriesPerFoodTypeMap();
        boolean isCustomFood = entry.getCustomFoodUuid() != null;
        return new DisplayableFoodEntry(entry.getRowId(), percentMap, calories, title, subtitle, servingsText, isCustomFood,
                entry.needsAdditionalCustomFoodDetails(), entry.submittedCustomFoodDetails(), false, false);
    }

    private static DisplayableFoodEntry decorateFood(Context context, FoodEntry entry, DisplayableFood food)
    {
        // Name and category come from the database record, but calories, servings text and
        // percentages come from the logged entry.
        String title = food.getName();
        String subtitle = food.getCategoryName();
        Integer calories = entry.getCaloriesForFoodEntry();
        String servingsText = entry.getServingsText();
        Map<FoodType, Integer> percentMap = entry.getCaloriesPerFoodTypeMap();
        boolean isCustomFood = entry.getCustomFoodUuid() != null;
        return new DisplayableFoodEntry(entry.getRowId(), percentMap, calories, title, subtitle, servingsText, isCustomFood,
                entry.needsAdditionalCustomFoodDetails(), entry.submittedCustomFoodDetails(), false, false);
    }

    private static DisplayableFoodEntry decorateCustomFood(Context context, FoodEntry entry, FoodEntry customFoodEntry)
    {
        // Only null triggers the fallbacks: first the entry's own name, then the name stored on
        // the custom food record, then a food type label (no category is passed). An empty string
        // is shown as it is.
        String title = entry.getStoredBrandAndName();
        if (title == null)
        {
            title = customFoodEntry.getStoredBrandAndName();
        }
        if (title == null)
        {
            title = getCategoryNameOrColor(context, entry.getFoodType(), null);
        }
        Integer calories = entry.getCaloriesForFoodEntry();
        String servingsText = entry.getServingsText();
        Map<FoodType, Integer> percentMap = entry.getCaloriesPerFoodTypeMap();
        boolean isCustomFood = entry.getCustomFoodUuid() != null;
        return new DisplayableFoodEntry(entry.getRowId(), percentMap, calories, title, null, servingsText, isCustomFood,
                entry.needsAdditionalCustomFoodDetails(), entry.submittedCustomFoodDetails(), false, false);
    }

    private static DisplayableFoodEntry decorateRecipe(Context context, FoodEntry entry, Recipe recipe)
    {
        String title = recipe.getRecipeName();
        // Servings come from the entry's extra data and default to "0". The same string fills the
        // subtitle and, once parsed, sets the calories, so a non-numeric value makes parseDouble
        // throw NumberFormatException.
        String numberOfServingsString = entry.getExtraDataValue("servings", "0");
        String subtitle = context.getString(R.string.recipe_servings_format, numberOfServingsString);

        Map<FoodType, Integer> percentMap = entry.getCaloriesPerFoodTypeMap();
        double numberOfServings = Double.parseDouble(numberOfServingsString);
        // Calories are recomputed from the recipe rather than read from the entry: 250 per serving
        // times 1.5 gives 375, and the int cast below truncates any fraction. The row is never
        // marked custom, and this is the only decorator passing true in the second-to-last flag.
        double calories =  recipe.getCaloriesPerServing() * numberOfServings;
        String servingsText = entry.getServingsText();
        return new DisplayableFoodEntry(entry.getRowId(), percentMap, (int)calories, title,
                subtitle, servingsText, false, false, false, true, false);
    }

    private static String getCategoryNameOrColor(Context context, FoodType foodType, String categoryName)
    {
        // A non-empty category name is returned unchanged; otherwise the food type picks a label,
        // and a null or unlisted type gets the unknown label.
        if (StringUtils.isEmpty(categoryName))
        {
            if (foodType != null)
            {
                switch (foodType)
                {
                    case GREEN:
                        categoryName = context.getString(R.string.food_type_green);
                        break;
                    case YELLOW:
                        categoryName = context.getString(R.string.food_type_yellow);
                        break;
                    case RED:
                        categoryName = context.getString(R.string.food_type_red);
                        break;
                    case WATER:
                        categoryName = context.getString(R.string.food_type_water);
                        break;
                    default:
                        categoryName = context.getString(R.string.food_type_unknown);
                }
            }
            else
            {
                categoryName = context.getString(R.string.food_type_unknown);
            }
        }

        return categoryName;
    }

}
