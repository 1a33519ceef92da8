/*
 * Builds the right LoggableFood for a logging source by checking, in order, for a master-food
 * UUID, a custom-food flag and a recipe UUID, and throws for any other source. Each kind is a
 * private subclass: master foods wrap a food loaded from the preloaded database with its easy and
 * precise units and nutrition, custom foods are rebuilt from the first stored entry for their UUID
 * with a single calorie unit, and recipes offer a single serving unit. Each subclass saves new
 * entries through the controller, and master and custom foods also record an item-logged session
 * event first.
 */
package com.solveren.android.foodlogging;

import android.content.Context;

import com.solveren.android.foodlogging.fooddatabase.DisplayableFoodFactory;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeLoader;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.models.DisplayableFoodUnit;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.sessions.FoodLoggingEvent;
import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.solveren.common.utils.UuidUtils;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.FoodColorSystem;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoggableFoodFactory {

	/**
	 * The order of checks matters: a source with a master-food UUID becomes a master food even if
	 * it also reports a custom food or a recipe UUID.
	 */
	public static LoggableFood getLoggableFood(Context context, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, FoodLoggingSource source) {
		LoggableFood loggableFood;
		// The resources are built once and shared by the food factory and the custom-food and
		// recipe branches.
		ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
		FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().foodColorSystem;		
		DisplayableFoodFactory displayableFoodFactory = new DisplayableFoodFactory(masterFoodsDatabase, foodResources, foodColorSystem);
		
		if(source.getMasterFoodUuid() != null) {
			loggableFood = getMasterFoodsLoggableFood(displayableFoodFactory, source);
		} else if(source.isCustomFood()) {
			loggableFood = getCustomFoodsLoggableFood(context, source, foodResources);
		} else if(source.getRecipeUuid() != null) {
			loggableFood = getRecipeLoggableFood(context, source, masterFoodsDatabase, foodResources);
		} else {
			// A source with none of the three identifiers cannot be mapped to a food, so the
			// caller gets an exception rather than null.
			throw new IllegalArgumentException("Got a source we cannot log.");
		}
		return loggableFood;
	}
	
	private static LoggableFood getMasterFoodsLoggableFood(DisplayableFoodFactory displayableFoodFactory, FoodLoggingSource source) {
		DisplayableFood displayableFood = displayableFoodFactory.loadByUuid(source.getMasterFoodUuid());
		return new MasterFoodsLoggableFood(source, displayableFood);
	}
	
	/**
	 * Delegates name, units, colour and nutrition to the loaded food, so both easy and precise
	 * unit choices come from the database.
	 */
	private static class MasterFoodsLoggableFood extends LoggableFood {
		
		private DisplayableFood food;
		
		public MasterFoodsLoggableFood(FoodLoggingSource source, DisplayableFood displayableFood) {
			super(source);
			this.food = displayableFood;
		}

		@Override
		public String getName() {
			return food.getName();
		}

		@Override
		public List<DisplayableFoodUnit> getEasyUnits() {
			return food.getEasyUnits();
		}

		@Override
		public List<PreciseUnit> getPreciseUnits() {
			return food.getPreciseUnits();
		}

		@Override
		public FoodType getFoodColor() {
			return food.getColor();
		}
		
		@Override
		public JSONObject getNutritionalData() {
			return food.getNutritionalData();
		}
		
		@Override
		public void log(Context context, FoodLoggingController foodLoggingController, int calories, Double servingAmount, Map<String, String> extraDataMap) {
			// The session event carries the short hex form of the master UUID; the entry is then
			// logged with the food's category code and nutrition, and the custom-food UUID is left
			// null.
			FoodLoggingSessionManager.getInstance().addEvent(FoodLoggingEvent.EventType.ITEM_LOGGED, "uuid", UuidUtils.toShortHex(source.getMasterFoodUuid()));
			foodLoggingController.logFoodFromMasterOrCustomFood(getFoodColor(), food.getCategoryCode(), source.getMasterFoodUuid(), null, calories, servingAmount, extraDataMap, food.getNutritionalData());
		}
		
	}
	
	private static LoggableFood getCustomFoodsLoggableFood(Context context, FoodLoggingSource source, ResourceAbstraction.FoodResources foodResources) {
		UUID customFoodUuid = source.getCustomFoodUuid();
		FoodEntriesTable foodEntriesTable = FoodEntriesTable.createInstance(context);
		// Looks up stored entries for this one custom-food UUID; an empty result throws, since
		// there is no entry to take a name or colour from.
		List<FoodEntry> customFoods = foodEntriesTable.getCustomFoods(Collections.singletonList(customFoodUuid));
		if(customFoods.isEmpty()) {
			throw new IllegalStateException("Custom food not found: " + customFoodUuid);
		}
		FoodEntry firstLoggedEntry = customFoods.get(0);
		// Name and colour come from the first entry returned, and the name is null when that entry
		// has no name in its extra data.
		String name = firstLoggedEntry.getExtraDataValue("name", null);
		FoodType customFoodColor = firstLoggedEntry.getFoodType();
		// Custom foods get a single calorie unit with 1.0, the same argument where recipes pass
		// calories per serving.
		PreciseUnit preciseUnit = PreciseUnit.fromStandardUnit(StandardUnit.CALORIE, foodResources, 1.0);
		List<PreciseUnit> preciseUnits = Collections.singletonList(preciseUnit);
		return new CustomFoodsLoggableFood(source, firstLoggedEntry, name, preciseUnits, customFoodColor);
	}
	
	/**
	 * Keeps the first stored entry so each new log can copy its extra data onto the new entry; it
	 * offers no easy units.
	 */
	private static class CustomFoodsLoggableFood extends LoggableFood {
		
		private FoodEntry firstLoggedEntry;
		private String name;
		private List<PreciseUnit> preciseUnits;
		private FoodType customFoodColor;
		
		public CustomFoodsLoggableFood(FoodLoggingSource source, FoodEntry firstLoggedEntry, String name, List<PreciseUnit> preciseUnits, FoodType customFoodColor) {
			super(source);
			this.firstLoggedEntry = firstLoggedEntry;
			this.name = name;
			this.preciseUnits = preciseUnits;
			this.customFoodColor = customFoodColor;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<DisplayableFoodUnit> getEasyUnits() {
			return Collections.emptyList();
		}

		@Override
		public List<PreciseUnit> getPreciseUnits() {
			return preciseUnits;
		}
		
		@Override
		public FoodType getFoodColor() {
			return customFoodColor;
		}
		
		@Override
		public void log(Context context, FoodLoggingController foodLoggingController, int calories, Double servingAmount, Map<String, String> extraDataMap) {
			FoodLoggingSessionManager.getInstance().addEvent(FoodLoggingEvent.EventType.ITEM_LOGGED, "uuid", UuidUtils.toShortHex(source.getCustomFoodUuid()));

			// Copy the extra data of the first logged entry of this custom food onto the new entry.
			extraDataMap.putAll(firstLoggedEntry.getExtraDataMapForCopying());
			// Because putAll runs after the unit data was added, a key present in both maps takes
			// the stored entry's value; the entry is logged by custom-food UUID with no category,
			// master UUID or nutrition data.
			foodLoggingController.logFoodFromMasterOrCustomFood(customFoodColor, null, null, source.getCustomFoodUuid(), calories, servingAmount, extraDataMap, null);
		}
		
	}
	
	private static LoggableFood getRecipeLoggableFood(Context context, FoodLoggingSource source, PreloadedDatabase<MasterFoodsDatabaseDefinition> mfdb, ResourceAbstraction.FoodResources foodResources) {
		// The colour system is read from configuration again here because this method is not
		// passed the one read in getLoggableFood.
		FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().foodColorSystem;		
		RecipeLoader recipeLoader = new RecipeLoader(mfdb, foodResources, foodColorSystem);
		Recipe recipe = recipeLoader.loadByUuid(source.getRecipeUuid());
		// Recipes offer one precise unit, a serving priced at the recipe's calories per serving,
		// and no easy units.
		PreciseUnit preciseUnit = PreciseUnit.fromStandardUnit(StandardUnit.SERVING, foodResources, recipe.getCaloriesPerServing());
		List<PreciseUnit> preciseUnits = Collections.singletonList(preciseUnit);
		return new RecipeLoggableFood(source, recipe, preciseUnits);
	}
	
	private static class RecipeLoggableFood extends LoggableFood {
		private Recipe recipe;
		private List<PreciseUnit> preciseUnits;
		
		public RecipeLoggableFood(FoodLoggingSource source, Recipe recipe, List<PreciseUnit> preciseUnits) {
			super(source);
			this.recipe = recipe;
			this.preciseUnits = preciseUnits;
		}

		@Override
		public String getName() {
			return recipe.getRecipeName();
		}

		@Override
		public List<DisplayableFoodUnit> getEasyUnits() {
			return Collections.emptyList();
		}

		@Override
		public List<PreciseUnit> getPreciseUnits() {
			return preciseUnits;
		}
		
		@Override
		public FoodType getFoodColor() {
			// Recipes report no single colour; their green, yellow and red calorie split is
			// written to the extra data instead.
			return null;
		}
		
		@Override
		public void log(Context context, FoodLoggingController foodLoggingController, int calories, Double servingAmount, Map<String, String> extraDataMap) {
			// Adds the servings and colour split to the map before the controller stores the
			// recipe entry; no session event is recorded for recipes.
			updateExtras(calories, extraDataMap);
			foodLoggingController.logRecipe(recipe, calories, servingAmount, extraDataMap);
		}
		
		@Override
		public void update(FoodEntry editingFoodEntry, FoodLoggingController foodLoggingController, int calories, Double servingAmount, Map<String, String> extraDataMap) {
			updateExtras(calories, extraDataMap);
			super.update(editingFoodEntry, foodLoggingController, calories, servingAmount, extraDataMap);
		}
		
		private void updateExtras(int calories, Map<String, String> extraDataMap) {
			// Servings are derived back from calories: 450 calories for a recipe with 300 calories
			// per serving gives 1.5, and 120 green calories per serving then become caloriesGreen
			// 180.
			double servingMultiplier = (double) calories / recipe.getCaloriesPerServing();
			// The casts truncate toward zero, so 100.9 becomes 100 and the three colour totals can
			// add up to a little less than the calories passed in.
			int caloriesGreen = (int) (recipe.getCaloriesForFoodType(FoodType.GREEN) * servingMultiplier);
			int caloriesYellow = (int) (recipe.getCaloriesForFoodType(FoodType.YELLOW) * servingMultiplier);
			int caloriesRed = (int) (recipe.getCaloriesForFoodType(FoodType.RED) * servingMultiplier);
			extraDataMap.put("servings", Double.toString(servingMultiplier));
			extraDataMap.put("caloriesGreen", Integer.toString(caloriesGreen));
			extraDataMap.put("caloriesYellow", Integer.toString(caloriesYellow));
			extraDataMap.put("caloriesRed", Integer.toString(caloriesRed));
		}
	}

}
