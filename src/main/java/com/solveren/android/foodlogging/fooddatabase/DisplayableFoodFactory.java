/*
 * Turns food and category rows from the food search database into DisplayableFood objects ready
 * for display, including the portion units a user can pick. Lookups by UUID or barcode go through
 * FoodTable. buildDisplayableFoodsFromFoods then joins each food with its category from the shared
 * FoodCategoryCache and uses the category for a missing name, color, easy units or precise units.
 * Precise units start from DISPLAY_UNITS and are narrowed by the category's and then the food's
 * include and exclude lists. They are then filtered by locale and by available calorie data,
 * extended with named custom units, and sorted.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.foodlogging.FoodUnitRenderer;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction.FoodResources;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction.SearchDatabase;
import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.models.DisplayableFoodUnit;
import com.solveren.android.foodlogging.models.FoodUnits;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.solveren.android.foodlogging.models.StandardUnit.UnitType;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.CollectionUtils.KeyBuilder;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.foodlogging.FoodCategory;
import com.solveren.wlc.foodlogging.FoodColorSystem;
import com.solveren.wlc.foodlogging.RawFoodUnits;
import com.lorbebex.calorific.FoodType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class DisplayableFoodFactory {

    /**
     * These are the standard units offered for each measurement type, and a type's units are
     * offered only when the food has a calorie density for it. ENERGY always qualifies, so calorie
     * and kilojoule units start out offered for every food before include, exclude and locale
     * filtering.
     */
    private static final Map<UnitType, List<StandardUnit>> DISPLAY_UNITS = CollectionUtils
            .createMapBuilderAndPut(UnitType.WEIGHT, Arrays.asList(StandardUnit.G, StandardUnit.OZ))
            .put(UnitType.VOLUME, Arrays.asList(StandardUnit.ML, StandardUnit.CUP))
            .put(UnitType.ENERGY, Arrays.asList(StandardUnit.CALORIE, StandardUnit.KILOJOULES))
            .getMap();

    private final FoodTable foodTable;
    private final FoodCategoryCache foodCategoryCache;
    private final FoodResources foodResources;

    public DisplayableFoodFactory(SearchDatabase database, FoodResources foodResources, FoodColorSystem foodColorSystem) {
        this.foodTable = new FoodTable(database, foodColorSystem);
        // The cache is a process-wide singleton, so only the database passed by the first caller
        // is read. Factories built later on another database share those categories until
        // FoodCategoryCache.clearInstance is called.
        this.foodCategoryCache = FoodCategoryCache.getInstance(database);
        this.foodResources = foodResources;
    }

    public DisplayableFoodFactory(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, FoodResources foodResources, FoodColorSystem foodColorSystem) {
        this(SqliteAbstraction.onAndroid(masterFoodsDatabase.getDatabase()), foodResources, foodColorSystem);
    }

    public DisplayableFood loadByUuid(UUID uuid) {

        // Returns null when neither a food nor a category matches the UUID, and throws if the
        // lookup yields more than one entry.
        List<DisplayableFood> foods = loadByUuids(Collections.singletonList(uuid));

        DisplayableFood food;
        if (foods.isEmpty()) {
            food = null;
        }
        else if (foods.size() == 1) {
            food = foods.get(0);
        }
        else {
            throw new IllegalStateException("Got two entries for one UUID, how could this be? uuid = " + uuid);
        }

        return food;
    }

    public List<DisplayableFood> loadByUuids(Collection<UUID> uuids) {
        // get indexed food objects
        List<Food> foods = foodTable.findAllByUuids(uuids);
        List<DisplayableFood> displayableFoods = buildDisplayableFoodsFromFoods(foods);

        // check if we have foods for all
        if (displayableFoods.size() != uuids.size()) {
            // check which ones we didn't find
            Map<UUID, DisplayableFood> foodMap = CollectionUtils.mapFromCollection(displayableFoods,
                    new KeyBuilder<UUID, DisplayableFood>() {
                        @Override
                        public UUID getKey(int index, DisplayableFood value) {
                            return value.getUuid();
                        }
                    });
            List<DisplayableFood> extendedFoodsList = new ArrayList<DisplayableFood>(uuids.size());
            for (UUID uuid : uuids) {
                DisplayableFood food = foodMap.get(uuid);
                if (food == null) {
                    // check if there is a category with this UUID
                    FoodCategory category = foodCategoryCache.getCategory(uuid);
                    if (category != null) {
                        food = convertFoodCategoryToDisplayableFood(category);

                        String errorString = String.format("Detected usage of deprecated FoodCategory UUID '%s' with name '%s'", uuid, category.getName());
                        CrashLogger.logException(new RuntimeException(errorString));
                    }
                }
                // UUIDs that match neither a food nor a category are left out without notice, so
                // the result can still be shorter than the request.
                if (food != null) {
                    extendedFoodsList.add(food);
                }
            }
            displayableFoods = extendedFoodsList;
        }

        return displayableFoods;
    }

    public DisplayableFood loadFoodByBarcodeAndAlternativeBarcode(String barcode) {
        Food food = foodTable.findByBarcodeAndAlternativeBarcode(barcode);
        // Returns null both when no row matches and when the matched food has neither its own
        // color nor a category color.
        if (food != null) {
            List<DisplayableFood> displayableFoods = buildDisplayableFoodsFromFoods(Collections.singletonList(food));
            if (!displayableFoods.isEmpty()) {
                return displayableFoods.get(0);
            }
        }

        return null;
    }

    public DisplayableFood convertFoodCategoryToDisplayableFood(FoodCategory category) {
        // Units come from the category alone, with null passed as the category fallback; the
        // result has no food UUID and no nutritional data.
        FoodUnits categoryUnits = new FoodUnits(category.getRawFoodUnits());
        return new DisplayableFood(null, // no food uuid
                category.getName(), //name
                category.getColor(),
                category.getUuid(), //categoryUuid
                category.getCode(), //categoryCode
                category.getName(), //categoryName
                getEasyUnits(categoryUnits, null),
                getPreciseUnits(categoryUnits, null),
                null // nutritional data
        );
    }

    public List<DisplayableFood> buildDisplayableFoodsFromFoods(List<Food> foods) {
        List<DisplayableFood> displayableFoods = new ArrayList<DisplayableFood>(foods.size());
        for (Food food : foods) {
            FoodCategory category = null;
            UUID categoryUuid = null;
            String categoryCode = null;
            String categoryName = null;

            // A food without a category UUID keeps all category fields null and gets no category
            // fallback. A food with one relies on the cache holding that category, since its
            // fields are read directly.
            if (food.getCategoryUuid() != null) {
                category = foodCategoryCache.getCategory(food.getCategoryUuid());
                categoryUuid = category.getUuid();
                categoryCode = category.getCode();
                categoryName = category.getName();
            }

            RawFoodUnits rawFoodUnits = food.getRawFoodUnits();
            FoodUnits foodUnits = new FoodUnits(rawFoodUnits);
            FoodUnits categoryUnits = null;
            if (category != null) {
                categoryUnits = new FoodUnits(category.getRawFoodUnits());
            }

            FoodType color = getFoodColor(food, category);
            // Foods with no color of their own and none from their category are skipped, so the
            // output may be shorter than the input and positions need not line up.
            if (color != null) {
                DisplayableFood displayableFood = new DisplayableFood(food.getUuid(),
                        getFoodName(food, category),
                        color,
                        categoryUuid,
                        categoryCode,
                        categoryName,
                        getEasyUnits(foodUnits, categoryUnits),
                        getPreciseUnits(foodUnits, categoryUnits),
                        food.getNutritionalData()
                        );
                displayableFoods.add(displayableFood);
            }
        }
        return displayableFoods;
    }

    private String getFoodName(Food food, FoodCategory category) {
        // The category name is used only when brand-and-name is empty and a category exists;
        // otherwise the food's value is kept, even if it is empty.
        String name = food.getBrandAndName();
        if (category != null) {
            if (StringUtils.isEmpty(name)) {
                name = category.getName();
            }
        }
        return name;
    }

    private FoodType getFoodColor(Food food, FoodCategory category) {
        FoodType color = food.getColor();
        if (color == null && category != null) {
            color = category.getColor();
        }
        return color;
    }

    // go through DISPLAY_UNITS and get units, filter out blacklisted units
    private List<PreciseUnit> getPreciseUnits(FoodUnits foodUnits, FoodUnits categoryUnits) {

        // fall back to the category units when the food has no precise unit definitions
        if (foodUnits.getRawUnits().hasPreciseUnitsDefinitions() == false) {
            if (categoryUnits != null) {
                foodUnits = categoryUnits;
            }
        }

        // add display units of all relevant calorific values
        Set<StandardUnit> displayUnits = new HashSet<StandardUnit>();
        // Example: a food with caloriesPerGram set but no caloriesPerMilliliter starts with G, OZ,
        // CALORIE and KILOJOULES, while ML and CUP are left out.
        for (Entry<UnitType, List<StandardUnit>> entry : DISPLAY_UNITS.entrySet()) {
            if (hasCaloriesForUnitType(foodUnits, entry.getKey())) {
                displayUnits.addAll(entry.getValue());
            }
        }

        // apply the include-exclude list, category first
        if (categoryUnits != null) {
            applyUnitIncludeExclude(categoryUnits, displayUnits);
        }

        applyUnitIncludeExclude(foodUnits, displayUnits);

        // convert to PreciseUnits
        List<PreciseUnit> preciseUnits = convertStandardToPreciseUnits(foodUnits, displayUnits);

        // prepare a name-based filter for custom units
        Set<String> preciseUnitsFilter = new HashSet<String>(preciseUnits.size());
        for (PreciseUnit preciseUnit : preciseUnits) {
            preciseUnitsFilter.add(preciseUnit.getName());
        }

        // add custom units
        FoodUnitRenderer foodUnitRenderer = new FoodUnitRenderer(foodResources);
        if (foodUnits.getCustomUnits() != null) {
            for (DisplayableFoodUnit customUnit : foodUnits.getCustomUnits()) {
                String renderedUnitName = foodUnitRenderer.render(customUnit.getName());
                if (preciseUnitsFilter.contains(renderedUnitName) == false) { // avoid overriding known units
                    preciseUnits.add(new PreciseUnit(renderedUnitName, customUnit.getCalories(), UnitType.CUSTOM));
                    preciseUnitsFilter.add(renderedUnitName);
                }
            }
        }

        // sort and return
        Collections.sort(preciseUnits, PreciseUnit.DISPLAY_COMPARATOR);

        return preciseUnits;
    }

    private List<PreciseUnit> convertStandardToPreciseUnits(FoodUnits foodUnits, Collection<StandardUnit> displayUnits) {
        List<PreciseUnit> preciseUnits = new ArrayList<PreciseUnit>();

        // Each kept unit gets the calorie figure for its type. For example, a food with 2.5
        // calories per gram passes that same 2.5 with G and with OZ to
        // PreciseUnit.fromStandardUnit.
        for (StandardUnit siUnit : displayUnits) {
            if (isUnitAllowed(foodUnits, siUnit)) {
                double caloriesPerSiUnit = getCaloriesPerSiUnit(foodUnits, siUnit.getUnitType());
                PreciseUnit preciseUnit = PreciseUnit.fromStandardUnit(siUnit, foodResources, caloriesPerSiUnit);
                preciseUnits.add(preciseUnit);
            }
        }

        return preciseUnits;
    }

    // apply the include list and the exclude list to the list of allowed units
    private void applyUnitIncludeExclude(FoodUnits categoryUnits, Set<StandardUnit> displayUnits) {
        // Additions come before removals, so a unit that appears on both lists of the same
        // FoodUnits ends up excluded.
        displayUnits.addAll(categoryUnits.getIncludedUnits());
        displayUnits.removeAll(categoryUnits.getExcludedUnits());
    }

    private boolean isUnitAllowed(FoodUnits foodUnits, StandardUnit siUnit) {
        // Uses the device's default locale at the time of the call, so the unit set can differ if
        // the locale changes between calls.
        boolean isUnitAllowedForLocale = siUnit.isAllowedForLocale(Locale.getDefault());
        boolean hasCaloriesForUnitType = hasCaloriesForUnitType(foodUnits, siUnit.getUnitType());
        return isUnitAllowedForLocale && hasCaloriesForUnitType;
    }

    private double getCaloriesPerSiUnit(FoodUnits foodUnits, UnitType unitType) {
        // Guards against a missing calorie density; convertStandardToPreciseUnits only calls this
        // after isUnitAllowed has made the same check.
        if(!hasCaloriesForUnitType(foodUnits, unitType)) {
            throw new IllegalStateException("Invalid call to getCaloriesPerSiUnit with type "  + unitType.name() + ". Validate the type by calling hasCaloriesForUnitType first.");
        }
        double caloriesPerSiUnit;
        switch (unitType) {
            case WEIGHT:
                caloriesPerSiUnit = foodUnits.getRawUnits().getCaloriesPerGram();
                break;
            case VOLUME:
                caloriesPerSiUnit = foodUnits.getRawUnits().getCaloriesPerMilliliter();
                break;
            case ENERGY:
                // Energy units measure calories directly, so the figure is one calorie per base
                // unit.
                caloriesPerSiUnit = 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid UnitType " + unitType.name() + " provided");
        }
        return caloriesPerSiUnit;
    }

    /**
     * ENERGY needs no stored density and is always true. Every type other than WEIGHT, VOLUME and
     * ENERGY reports false, which makes isUnitAllowed reject it.
     */
    private boolean hasCaloriesForUnitType(FoodUnits foodUnits, UnitType unitType) {
        boolean result;
        switch (unitType) {
            case WEIGHT:
                result = foodUnits.getRawUnits().getCaloriesPerGram() != null;
                break;
            case VOLUME:
                result = foodUnits.getRawUnits().getCaloriesPerMilliliter() != null;
                break;
            case ENERGY:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    // go through the easyfoods structure and parse it, apply the category as fallback
    private List<DisplayableFoodUnit> getEasyUnits(FoodUnits foodUnits, FoodUnits categoryUnits) {
        // try from the food
        List<DisplayableFoodUnit> displayableFoodUnits = foodUnits.getEasyUnits();

        // try from the category
        if (displayableFoodUnits == null && categoryUnits != null) {
            displayableFoodUnits = categoryUnits.getEasyUnits();
        }

        if (displayableFoodUnits == null) {
            // Callers always get a list, never null, and Collections.emptyList is immutable.
            displayableFoodUnits = Collections.emptyList();
        }

        return displayableFoodUnits;
    }
}
