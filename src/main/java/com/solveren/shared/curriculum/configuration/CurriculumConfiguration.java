/*
 * Holds the tracking settings for a curriculum in final public fields: whether sodium and
 * carbohydrates are tracked, whether recipes are allowed, the blood pressure and blood glucose
 * tracking modes, and a food color system. Jackson creates it through the @JsonCreator constructor
 * and writes only its public fields. CurriculumConfigurationFactory builds the fixed instances
 * that the code uses.
 */
package com.solveren.shared.curriculum.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.wlc.foodlogging.FoodColorSystem;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CurriculumConfiguration 
{
	public final boolean trackSodium;
	
	public final boolean trackCarbohydrates;
	
	public final boolean allowsRecipes;
	
	public final BloodPressureTrackingMode bloodPressureTrackingMode;
	
	public final BloodGlucoseTrackingMode bloodGlucoseTrackingMode;

	public final FoodColorSystem foodColorSystem;
	
	@JsonCreator
	public CurriculumConfiguration(@JsonProperty("trackSodium") boolean trackSodium,
								   @JsonProperty("trackCarbohydrates") boolean trackCarbohydrates,
								   @JsonProperty("allowsRecipes") boolean allowsRecipes,
								   @JsonProperty("bloodPressureTrackingMode") BloodPressureTrackingMode bpTrackingMode,
								   @JsonProperty("bloodGlucoseTrackingMode") BloodGlucoseTrackingMode bgTrackingMode,
								   @JsonProperty("foodColorSystem") FoodColorSystem foodColorSystem)
	{
		this.trackSodium = trackSodium;
		this.trackCarbohydrates = trackCarbohydrates;
		this.allowsRecipes = allowsRecipes;
		this.bloodPressureTrackingMode = bpTrackingMode;
		this.bloodGlucoseTrackingMode = bgTrackingMode;
		this.foodColorSystem = foodColorSystem;
	}

	/**
	 * Both mode enums share the same three values but are separate types, so a blood pressure mode
	 * cannot be passed where a glucose mode is expected.
	 */
	public enum BloodPressureTrackingMode
	{
		IHEALTH_DEVICE_OR_MANUAL,
		MANUAL_ONLY,
		NONE
	}

	public enum BloodGlucoseTrackingMode
	{
		IHEALTH_DEVICE_OR_MANUAL,
		MANUAL_ONLY,
		NONE
	}
}
