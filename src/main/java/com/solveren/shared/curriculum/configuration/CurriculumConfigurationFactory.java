/*
 * Builds one fixed CurriculumConfiguration per curriculum when the class loads and hands them out
 * through get. Each preset starts from another one through the copying ConfigurationBuilder
 * constructor and overrides only the settings that differ, so every preset traces back to
 * DEFAULT_CURRICULUM_CONFIGURATION. Static finals are initialised in text order, so a preset must
 * be declared after the one it copies. get looks the curriculum up in a map of nine entries and
 * falls back to the default for null or unmapped curricula.
 */
package com.solveren.shared.curriculum.configuration;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.foodlogging.FoodColorSystem;

import java.util.Map;

public class CurriculumConfigurationFactory 
{
	/**
	 * Every flag is false, blood pressure and glucose are manual only, and the food colors are
	 * OBESITY; this is the base for the other presets and what get returns for VIP, COACH, FREE or
	 * null.
	 */
	public static final CurriculumConfiguration DEFAULT_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder()
					.withTrackSodium(false)
					.withTrackCarbohydrates(false)
					.withAllowsRecipes(false)
					.withBPTrackingMode(CurriculumConfiguration.BloodPressureTrackingMode.MANUAL_ONLY)
					.withBGTrackingMode(CurriculumConfiguration.BloodGlucoseTrackingMode.MANUAL_ONLY)
					.withFoodColorSystem(FoodColorSystem.OBESITY)
					.build();

	/**
	 * OP differs from the default only in allowing recipes.
	 */
	private static final CurriculumConfiguration OP_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(DEFAULT_CURRICULUM_CONFIGURATION)
					.withAllowsRecipes(true)
					.build();

	/**
	 * HW and NDPP copy OP unchanged, and NDPPV2 copies NDPP, so all four carry equal values in
	 * separate instances.
	 */
	private static final CurriculumConfiguration HW_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(OP_CURRICULUM_CONFIGURATION).build();

	private static final CurriculumConfiguration NDPP_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(OP_CURRICULUM_CONFIGURATION).build();

	private static final CurriculumConfiguration NDPPV2_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(NDPP_CURRICULUM_CONFIGURATION).build();

	/**
	 * The default plus sodium tracking, device-or-manual blood pressure and HYPERTENSION colors;
	 * PHTN copies this unchanged.
	 */
	private static final CurriculumConfiguration HTN_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(DEFAULT_CURRICULUM_CONFIGURATION)
					.withTrackSodium(true)
					.withBPTrackingMode(CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL)
					.withFoodColorSystem(FoodColorSystem.HYPERTENSION)
					.build();

    private static final CurriculumConfiguration PHTN_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(HTN_CURRICULUM_CONFIGURATION).build();

	/**
	 * The default plus carbohydrate tracking, device-or-manual glucose and DIABETES colors; DBMKO
	 * copies this and sets glucose back to manual only.
	 */
	private static final CurriculumConfiguration DBM_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(DEFAULT_CURRICULUM_CONFIGURATION)
					.withTrackCarbohydrates(true)
					.withBGTrackingMode(CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL)
					.withFoodColorSystem(FoodColorSystem.DIABETES)
					.build();

	private static final CurriculumConfiguration DBMKO_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(DBM_CURRICULUM_CONFIGURATION)
					.withBGTrackingMode(CurriculumConfiguration.BloodGlucoseTrackingMode.MANUAL_ONLY)
					.build();

	/**
	 * Tracks both sodium and carbohydrates with device-or-manual modes for both readings, while
	 * recipes stay off.
	 */
	private static final CurriculumConfiguration CDH_CURRICULUM_CONFIGURATION =
			new ConfigurationBuilder(DEFAULT_CURRICULUM_CONFIGURATION)
					.withTrackSodium(true)
					.withTrackCarbohydrates(true)
					.withBPTrackingMode(CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL)
					.withBGTrackingMode(CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL)
					.withFoodColorSystem(FoodColorSystem.COMORBIDITY_DIABETES_HYPERTENSION)
					.build();

	/**
	 * VIP, COACH and FREE have no entry, so get returns the default for them.
	 */
	private static final Map<Curriculum, CurriculumConfiguration> CURRICULUM_CONFIGURATION_MAP =
			new CollectionUtils.MapBuilder<Curriculum, CurriculumConfiguration>()
					.put(Curriculum.OP, OP_CURRICULUM_CONFIGURATION)
					.put(Curriculum.HW, HW_CURRICULUM_CONFIGURATION)
					.put(Curriculum.NDPP, NDPP_CURRICULUM_CONFIGURATION)
					.put(Curriculum.NDPPV2, NDPPV2_CURRICULUM_CONFIGURATION)
					.put(Curriculum.HTN, HTN_CURRICULUM_CONFIGURATION)
                    .put(Curriculum.PHTN, PHTN_CURRICULUM_CONFIGURATION)
                    .put(Curriculum.DBM, DBM_CURRICULUM_CONFIGURATION)
					.put(Curriculum.DBMKO, DBMKO_CURRICULUM_CONFIGURATION)
					.put(Curriculum.CDH, CDH_CURRICULUM_CONFIGURATION)
					.getMap();

	/**
	 * A null curriculum is tested first and yields the default without a map lookup; every caller
	 * receives the same shared preset instance.
	 */
	public static CurriculumConfiguration get(Curriculum curriculum)
	{
		return curriculum != null && CURRICULUM_CONFIGURATION_MAP.containsKey(curriculum)
				? CURRICULUM_CONFIGURATION_MAP.get(curriculum) : DEFAULT_CURRICULUM_CONFIGURATION;
	}

	/**
	 * The fields are boxed, so null means not yet set; the no-argument constructor starts with all
	 * six unset, and the copying constructor takes all six from an existing configuration.
	 */
	public static class ConfigurationBuilder
	{
		private Boolean trackSodium;
		private Boolean trackCarbohydrates;
		private Boolean allowsRecipes;
		private CurriculumConfiguration.BloodPressureTrackingMode bpTrackingMode;
		private CurriculumConfiguration.BloodGlucoseTrackingMode bgTrackingMode;
		private FoodColorSystem foodColorSystem;

		public ConfigurationBuilder() {}

		/**
		 * config must be non-null because its fields are read directly; if its mode or color
		 * fields are null, those settings stay unset and build will throw.
		 */
		public ConfigurationBuilder(CurriculumConfiguration config)
		{
			this.trackSodium = config.trackSodium;
			this.trackCarbohydrates = config.trackCarbohydrates;
			this.allowsRecipes = config.allowsRecipes;
			this.bpTrackingMode = config.bloodPressureTrackingMode;
			this.bgTrackingMode = config.bloodGlucoseTrackingMode;
			this.foodColorSystem = config.foodColorSystem;
		}

		/**
		 * For example, new ConfigurationBuilder().withTrackSodium(true).build() throws because
		 * five settings are still null; each successful call returns a new configuration built
		 * from the current values.
		 */
		public CurriculumConfiguration build() throws IllegalStateException
		{
			// ensures every part of configuration is set
			if (trackSodium == null ||
					trackCarbohydrates == null ||
					allowsRecipes == null ||
					bpTrackingMode == null ||
					bgTrackingMode == null ||
					foodColorSystem == null)
			{
				throw new IllegalStateException("Missing curriculum configuration setting");
			}

			return new CurriculumConfiguration(trackSodium,
											   trackCarbohydrates,
											   allowsRecipes,
											   bpTrackingMode,
											   bgTrackingMode,
											   foodColorSystem);
		}

		public ConfigurationBuilder withTrackSodium(boolean trackSodium)
		{
			this.trackSodium = trackSodium;
			return this;
		}

		public ConfigurationBuilder withTrackCarbohydrates(boolean trackCarbohydrates)
		{
			this.trackCarbohydrates = trackCarbohydrates;
			return this;
		}

		public ConfigurationBuilder withAllowsRecipes(boolean allowsRecipes)
		{
			this.allowsRecipes = allowsRecipes;
			return this;
		}

		/**
		 * Passing null here or to the other enum setters clears the setting, so a later build
		 * throws IllegalStateException.
		 */
		public ConfigurationBuilder withBPTrackingMode(CurriculumConfiguration.BloodPressureTrackingMode mode)
		{
			this.bpTrackingMode = mode;
			return this;
		}

		public ConfigurationBuilder withBGTrackingMode(CurriculumConfiguration.BloodGlucoseTrackingMode mode)
		{
			this.bgTrackingMode = mode;
			return this;
		}

		public ConfigurationBuilder withFoodColorSystem(FoodColorSystem foodColorSystem)
		{
			this.foodColorSystem = foodColorSystem;
			return this;
		}
	}
}
