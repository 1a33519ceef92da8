/*
 * Holds the setup screens' limits and default values in static fields that start empty and are
 * filled only when initializeFromResources runs. Most values are read from Android integer and
 * string resources. The inch height limits are derived from the centimetre ones, and the
 * weight-loss-per-week choice lists are generated by getFloatRange. Every getter returns whatever
 * the fields hold at call time, so initialization must run before any getter or before
 * TemporaryProfile.getInstance(), whose constructor reads these defaults.
 */
package com.lorbebex.noom.setup;

import android.content.Context;
import android.content.res.Resources;

import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.resources.R;

/**
 * All numeric constants for the setup activities are stored here. Most numbers are fetched from resources
 */
public class Constants {

    private static int MIN_AGE;
    private static int MAX_AGE;

    private static int MIN_HEIGHT_CM;
    private static int MAX_HEIGHT_CM;
    private static int MIN_HEIGHT_IN;
    private static int MAX_HEIGHT_IN;
    private static int MIN_WEIGHT_KG;
    private static int MAX_WEIGHT_KG;
    private static int MIN_WEIGHT_LBS;
    private static int MAX_WEIGHT_LBS;
    private static int MIN_WAIST_CM;
    private static int MAX_WAIST_CM;

    private static int DEFAULT_BMI;
    private static int MIN_BMI;

    /**
     * Choice lists of weekly loss steps; the two kg/lbs pairs differ only in their upper bound
     * (1.0 versus 0.7 kg, 2.0 versus 1.0 lb).
     */
    private static Float[] DEFAULT_WL_PER_WEEK_CHOICES_KG;
    private static Float[] DEFAULT_WL_PER_WEEK_CHOICES_LBS;
    private static Float[] WL_PER_WEEK_CHOICES_USER_UNDER_80_KG;
    private static Float[] WL_PER_WEEK_CHOICES_USER_UNDER_80_LBS;

    private static UserProfile.Gender DEFAULT_GENDER;
    private static int DEFAULT_AGE;
    private static float DEFAULT_HEIGHT_MALE_CM;
    private static float DEFAULT_HEIGHT_FEMALE_CM;
    private static float DEFAULT_WEIGHT_KG;
    private static float DEFAULT_TARGET_WEIGHT_KG;
    private static float DEFAULT_WL_PER_WEEK_KG;

    /**
     * Must run before any getter; until then the int and float fields read 0 and the arrays and
     * gender read null. Calling it again re-reads every value and replaces the arrays with new
     * ones.
     */
    public static void initializeFromResources(Context appContext) {
        Resources resources = appContext.getResources();

        MIN_AGE = resources.getInteger(R.integer.setup_constant_min_age);
        MAX_AGE = resources.getInteger(R.integer.setup_constant_max_age);
        MIN_HEIGHT_CM = resources.getInteger(R.integer.setup_constant_min_height_cm);
        MAX_HEIGHT_CM = resources.getInteger(R.integer.setup_constant_max_height_cm);
        // centimetres to inches
        MIN_HEIGHT_IN = (int) (MIN_HEIGHT_CM * 0.39370078740157477);
        // The cast truncates toward zero, so 100 cm × 0.3937 = 39.37 becomes 39 inches.
        MAX_HEIGHT_IN = (int) (MAX_HEIGHT_CM * 0.39370078740157477);
        MIN_WEIGHT_KG = resources.getInteger(R.integer.setup_constant_min_weight_kg);
        MAX_WEIGHT_KG = resources.getInteger(R.integer.setup_constant_max_weight_kg);
        MIN_WEIGHT_LBS = resources.getInteger(R.integer.setup_constant_min_weight_lbs);
        MAX_WEIGHT_LBS = resources.getInteger(R.integer.setup_constant_max_weight_lbs);
        MIN_WAIST_CM = resources.getInteger(R.integer.setup_constant_min_waist_cm);
        MAX_WAIST_CM = resources.getInteger(R.integer.setup_constant_max_waist_cm);
        DEFAULT_BMI = resources.getInteger(R.integer.setup_constant_default_bmi);
        MIN_BMI = resources.getInteger(R.integer.setup_constant_min_bmi);
        DEFAULT_WL_PER_WEEK_CHOICES_KG = getFloatRange(0.1F, 1.0F, 0.1F);
        DEFAULT_WL_PER_WEEK_CHOICES_LBS = getFloatRange(0.25F, 2.0F, 0.25F);
        WL_PER_WEEK_CHOICES_USER_UNDER_80_KG = getFloatRange(0.1F, 0.7F, 0.1F);
        WL_PER_WEEK_CHOICES_USER_UNDER_80_LBS = getFloatRange(0.25F, 1.0F, 0.25F);

        String defaultGenderString = resources.getString(R.string.setup_constant_default_gender);
        // The gender default is kept as text in resources and converted through the enum's
        // parseString.
        DEFAULT_GENDER = UserProfile.Gender.parseString(defaultGenderString);
        DEFAULT_AGE = resources.getInteger(R.integer.setup_constant_default_age);
        // These defaults are integer resources widened into float fields, so they can hold only
        // whole numbers.
        DEFAULT_HEIGHT_MALE_CM = resources.getInteger(R.integer.setup_constant_default_height_male_cm);
        DEFAULT_HEIGHT_FEMALE_CM = resources.getInteger(R.integer.setup_constant_default_height_female_cm);
        DEFAULT_WEIGHT_KG = resources.getInteger(R.integer.setup_constant_default_weight_kg);
        DEFAULT_TARGET_WEIGHT_KG = resources.getInteger(R.integer.setup_constant_default_target_weight_kg);
        // Kept as a string resource and parsed, which allows a fractional value; Float.parseFloat
        // throws NumberFormatException if the text is not a number, leaving all earlier fields
        // already set.
        DEFAULT_WL_PER_WEEK_KG = Float.parseFloat(
                resources.getString(R.string.setup_constant_default_wl_per_week_kg));
    }

    public static int getMinAge() {
        return MIN_AGE;
    }

    public static int getMaxAge() {
        return MAX_AGE;
    }

    public static int getMinHeightCm() {
        return MIN_HEIGHT_CM;
    }

    public static int getMaxHeightCm() {
        return MAX_HEIGHT_CM;
    }

    public static int getMinHeightIn() {
        return MIN_HEIGHT_IN;
    }

    public static int getMaxHeightIn() {
        return MAX_HEIGHT_IN;
    }

    public static int getMinWeightKg() {
        return MIN_WEIGHT_KG;
    }

    public static int getMaxWeightKg() {
        return MAX_WEIGHT_KG;
    }

    public static int getMinWeightLbs() {
        return MIN_WEIGHT_LBS;
    }

    public static int getMaxWeightLbs() {
        return MAX_WEIGHT_LBS;
    }

    public static int getMinWaistCm() {
        return MIN_WAIST_CM;
    }

    public static int getMaxWaistCm() {
        return MAX_WAIST_CM;
    }

    public static int getDefaultBmi() {
        return DEFAULT_BMI;
    }

    public static int getMinBmi() {
        return MIN_BMI;
    }

    /**
     * Returns the stored array itself, so an element changed by one caller is seen by every later
     * caller.
     */
    public static final Float[] getDefaultWlPerWeekChoicesKg() {
        return DEFAULT_WL_PER_WEEK_CHOICES_KG;
    }

    public static final Float[] getDefaultWlPerWeekChoicesLbs() {
        return DEFAULT_WL_PER_WEEK_CHOICES_LBS;
    }

    public static final Float[] getWlPerWeekChoicesUserUnder80KgInKg() {
        return WL_PER_WEEK_CHOICES_USER_UNDER_80_KG;
    }

    public static final Float[] getWlPerWeekChoicesUserUnder80KgInLbs() {
        return WL_PER_WEEK_CHOICES_USER_UNDER_80_LBS;
    }

    public static UserProfile.Gender getDefaultGender() {
        return DEFAULT_GENDER;
    }

    public static int getDefaultAge() {
        return DEFAULT_AGE;
    }

    public static float getDefaultHeightMaleCm() {
        return DEFAULT_HEIGHT_MALE_CM;
    }

    public static float getDefaultHeightFemaleCm() {
        return DEFAULT_HEIGHT_FEMALE_CM;
    }

    public static float getDefaultWeightKg() {
        return DEFAULT_WEIGHT_KG;
    }

    public static float getDefaultTargetWeightKg() {
        return DEFAULT_TARGET_WEIGHT_KG;
    }

    public static float getDefaultWlPerWeekKg() {
        return DEFAULT_WL_PER_WEEK_KG;
    }

    private static final Float[] getFloatRange(float minValue, float maxValue, float increment) {
        // Slot count is the number of steps between the bounds plus one: 0.25 to 2.0 by 0.25 gives
        // 1.75 / 0.25 = 7, plus 1, so 8 slots.
        int numberOfItems = (int) Math.ceil(Math.abs(maxValue - minValue) / increment) + 1;
        Float[] floatRange = new Float[numberOfItems];

        int index = 0;
        // Values come from repeated addition starting at minValue; with 0.25 steps i runs 0.25 …
        // 2.0 and stops at 2.25, where 2.25 − 2.0 is no longer below 0.25.
        for (float i = minValue; i - maxValue < increment; i += increment) {
            floatRange[index] = i;
            index++;
        }

        return floatRange;
    }
}
