/*
 * Resolves curriculum-dependent display choices from the assignment that CurriculumSettings
 * stores. These are the active CurriculumConfiguration, which breakdown screens and budget bars to
 * build for a FoodDay, a curriculum's display name, and the description text for a food color.
 * Instance queries read the stored assignment again on each call, so their results follow whatever
 * assignment was saved last. When nothing is stored, the configuration falls back to the factory
 * default and the curriculum falls back to the app's default curriculum.
 */
package com.solveren.wlc.curriculum;

import android.content.Context;

import com.solveren.android.foodlogging.breakdown.BreakdownScreenStrategy;
import com.solveren.android.foodlogging.breakdown.CaloriesBreakdownScreenStrategy;
import com.solveren.android.foodlogging.breakdown.CarbohydratesBreakdownScreenStrategy;
import com.solveren.android.foodlogging.breakdown.SodiumBreakdownScreenStrategy;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.curriculum.configuration.CurriculumConfigurationFactory;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.noom.coach.BudgetBarFactory;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurriculumConfigurationManager {
	
	/**
	 * Green, yellow and red description strings per curriculum, read by FoodType ordinal in
	 * getDescriptionForColor, so each array's order must match FoodType's declaration order. DBMKO
	 * reuses the DBM strings, and curricula missing here, such as HW, NDPP and NDPPV2, get the
	 * default array.
	 */
	private static final Map<Curriculum, int[]> FOOD_TYPE_DESCRIPTION_RESOURCES_BY_CURRICULUM = new CollectionUtils.MapBuilder<Curriculum, int[]>()
			.put(Curriculum.HTN, new int[]{R.string.color_description_green_htn, R.string.color_description_yellow_htn, R.string.color_description_red_htn})
			.put(Curriculum.PHTN, new int[]{R.string.color_description_green_phtn, R.string.color_description_yellow_phtn, R.string.color_description_red_phtn})
			.put(Curriculum.DBM, new int[]{R.string.color_description_green_dbm, R.string.color_description_yellow_dbm, R.string.color_description_red_dbm})
			.put(Curriculum.DBMKO, new int[]{R.string.color_description_green_dbm, R.string.color_description_yellow_dbm, R.string.color_description_red_dbm})
			.put(Curriculum.CDH, new int[]{R.string.color_description_green_cdh, R.string.color_description_yellow_cdh, R.string.color_description_red_cdh})
			.getMap();
	
	/**
	 * Display-name resources per curriculum; NDPP and NDPPV2 share one name, and DBMKO shares the
	 * DBM name. A curriculum missing from this map gets an empty name from getCurriculumName.
	 */
	private static final Map<Curriculum, Integer> NAMES_BY_CURRICULUM = new CollectionUtils.MapBuilder<Curriculum, Integer>()
			.put(Curriculum.HW, R.string.app_status_healthy_weight)
			.put(Curriculum.HTN, R.string.app_status_hypertension)
			.put(Curriculum.PHTN, R.string.app_status_hypertension_prevention)
			.put(Curriculum.DBM, R.string.app_status_diabetes)
			.put(Curriculum.NDPP, R.string.app_status_diabetes_prevention)
			.put(Curriculum.NDPPV2, R.string.app_status_diabetes_prevention)
			.put(Curriculum.DBMKO, R.string.app_status_diabetes)
			.put(Curriculum.CDH, R.string.app_status_comorbidity)
			.getMap();

	/**
	 * Fallback descriptions for curricula absent from
	 * FOOD_TYPE_DESCRIPTION_RESOURCES_BY_CURRICULUM, in the same green, yellow, red order.
	 */
	private static final int[] DEFAULT_FOOD_TYPE_DESCRIPTION_RESOURCES = new int[]{R.string.color_description_green, R.string.color_description_yellow, R.string.color_description_red};
	private CurriculumSettings settings;
	private Context appContext;

	private CurriculumConfigurationManager(Context context) {
		appContext = context;
		settings = new CurriculumSettings(appContext);
	}
	
	/**
	 * Builds a new manager, with its own CurriculumSettings, on every call rather than returning a
	 * shared instance.
	 */
	public static CurriculumConfigurationManager get(Context context){
		return new CurriculumConfigurationManager(context);
	}

	/**
	 * Returns the stored configuration only when both the assignment and its configuration are
	 * non-null; otherwise it returns the shared default constant.
	 */
	public CurriculumConfiguration getCurriculumConfiguration() {
		CurriculumAssignment curriculumAssignment = settings.getCurriculumAssignment();
		if (curriculumAssignment != null && curriculumAssignment.configuration != null){
			return curriculumAssignment.configuration;
		} else {
			return CurriculumConfigurationFactory.DEFAULT_CURRICULUM_CONFIGURATION;
		}
	}

	/**
	 * The curriculum comes from settings, so with no stored assignment the attribute is built for
	 * the app's default curriculum.
	 */
	public NoomUserAttribute daysSinceCurriculumStartNoomUserAttribute(){
		Curriculum curriculum = settings.getCurriculum();
		return NoomUserAttribute.getDaysSinceCurriculumStartAttribute(curriculum);	
	}

	/**
	 * This list will change according to the curriculum. For example, breakdown screens of nutrients 
	 * that are not tracked within the curriculum will not be included in the list.
	 */
	public List<BreakdownScreenStrategy> getAvailableBreakdownScreenStrategies(FoodDay foodDay){
		// Reading the configuration once means both tracking flags below come from the same stored
		// assignment.
		CurriculumConfiguration curriculumConfiguration = getCurriculumConfiguration();
		List<BreakdownScreenStrategy> availableStrategies = new ArrayList<BreakdownScreenStrategy>();

		// Calories always comes first, giving the order calories, sodium, carbohydrates. For
		// example, with only trackCarbohydrates set the list is calories then carbohydrates, and
		// with neither flag set it holds calories alone.
		availableStrategies.add(new CaloriesBreakdownScreenStrategy(appContext, foodDay));

		if (curriculumConfiguration.trackSodium){
			availableStrategies.add(new SodiumBreakdownScreenStrategy(appContext, foodDay));
		}

		if (curriculumConfiguration.trackCarbohydrates){
			availableStrategies.add(new CarbohydratesBreakdownScreenStrategy(appContext, foodDay));
		}

		return availableStrategies;
	}

	/**
	 * The order here is the reverse of the breakdown screens: sodium, carbohydrates, then
	 * calories. extraCompact is passed unchanged to each factory method.
	 */
	public List<BudgetBarFactory.BudgetBar> getAvailableBudgetBars(FoodDay foodDay, boolean extraCompact){
		CurriculumConfiguration curriculumConfiguration = getCurriculumConfiguration();
		List<BudgetBarFactory.BudgetBar> availableBudgetBars = new ArrayList<BudgetBarFactory.BudgetBar>();

		if (curriculumConfiguration.trackSodium){
			availableBudgetBars.add(BudgetBarFactory.createSodiumBudgetBar(appContext, foodDay, extraCompact));
		}

		if (curriculumConfiguration.trackCarbohydrates){
			availableBudgetBars.add(BudgetBarFactory.createCarbohydrateBudgetBar(appContext, foodDay, extraCompact));
		}

		// The calories budget bar is always added last
		availableBudgetBars.add(BudgetBarFactory.createCalorieBudgetBar(appContext, foodDay, extraCompact));

		return availableBudgetBars;
	}
	
	public String getCurriculumName(){
		Curriculum curriculum = settings.getCurriculum();
		return getCurriculumName(curriculum, appContext);
	}
	
	/**
	 * Static, so it can name any curriculum without a manager instance. A curriculum missing from
	 * NAMES_BY_CURRICULUM yields an empty string rather than a resource lookup.
	 */
	public static String getCurriculumName(Curriculum curriculum, Context appContext){
		if (NAMES_BY_CURRICULUM.containsKey(curriculum)){
			return appContext.getString(NAMES_BY_CURRICULUM.get(curriculum));
		}
		return "";
	}
	
	/**
	 * Uses the color's ordinal as an index into the curriculum's three-entry array. A FoodType
	 * whose ordinal is 3 or higher gets an empty string instead of an out-of-bounds read.
	 */
	public String getDescriptionForColor(FoodType colorType){
		int[] descriptions = foodTypeDescriptions();
		if (colorType.ordinal() >= descriptions.length){
			return "";
		}
		return appContext.getString(
				descriptions[colorType.ordinal()]);
	}
	
	/**
	 * The map is keyed by the curriculum resolved through settings, which may be the app default
	 * when no assignment is stored.
	 */
	private int[] foodTypeDescriptions(){
		Curriculum curriculum = settings.getCurriculum();
		if (FOOD_TYPE_DESCRIPTION_RESOURCES_BY_CURRICULUM.containsKey(curriculum)){
			return FOOD_TYPE_DESCRIPTION_RESOURCES_BY_CURRICULUM.get(curriculum);
		}
		return DEFAULT_FOOD_TYPE_DESCRIPTION_RESOURCES;
	}
}
