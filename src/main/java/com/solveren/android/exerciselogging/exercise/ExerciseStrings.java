/*
 * Maps each ExerciseType to the pair of Android string resource ids used to show it, one for the
 * type's name and one for its verb form. Two static tables are built when the class initializes:
 * one keyed by top-level Category and one keyed by SubCategory. The only lookup, get, tries the
 * subcategory table first and falls back to the category table, so a specific variant such as
 * treadmill walking can carry its own wording while other types share their category's wording.
 * Types that match neither table make get throw rather than return a default.
 */
package com.solveren.android.exerciselogging.exercise;

import android.support.annotation.StringRes;

import com.solveren.common.utils.CollectionUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType.Category;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType.SubCategory;
import com.lorbebex.resources.R;

import java.util.Map;

/**
 * All members are static, so callers use ExerciseStrings.get directly and never need an instance.
 */
public class ExerciseStrings {

    /**
     * The fallback table, consulted only when the type's subcategory has no entry in
     * SUBCATEGORIES. Each value pairs the type-name string with the verb string, built through
     * bundle so that every row has the same argument order. CUSTOM has a row here, so custom types
     * resolve through their category like any other.
     */
    private static Map<Category, StringBundle> CATEGORIES = new CollectionUtils.MapBuilder<Category, StringBundle>()
            .put(Category.WALKING, bundle(R.string.exercise_type_walking, R.string.exercise_verb_walking))
            .put(Category.RUNNING, bundle(R.string.exercise_type_running, R.string.exercise_verb_running))
            .put(Category.BIKING, bundle(R.string.exercise_type_biking, R.string.exercise_verb_biking))
            .put(Category.AEROBICS, bundle(R.string.exercise_type_aerobics, R.string.exercise_verb_aerobics))
            .put(Category.BOXING, bundle(R.string.exercise_type_boxing, R.string.exercise_verb_boxing))
            .put(Category.CALISTHENICS, bundle(R.string.exercise_type_calisthenics, R.string.exercise_verb_calisthenics))
            .put(Category.STAIRS, bundle(R.string.exercise_type_stairs, R.string.exercise_verb_stairs))
            .put(Category.DANCING, bundle(R.string.exercise_type_dancing, R.string.exercise_verb_dancing))
            .put(Category.DRIVING, bundle(R.string.exercise_type_driving, R.string.exercise_verb_driving))
            .put(Category.ELLIPTICAL, bundle(R.string.exercise_type_elliptical, R.string.exercise_verb_elliptical))
            .put(Category.GOLF, bundle(R.string.exercise_type_golf, R.string.exercise_verb_golf))
            .put(Category.HIKING, bundle(R.string.exercise_type_hiking, R.string.exercise_verb_hiking))
            .put(Category.HOUSE_CLEANING, bundle(R.string.exercise_type_house_cleaning, R.string.exercise_verb_house_cleaning))
            .put(Category.HORSEBACK_RIDING, bundle(R.string.exercise_type_horseback_riding, R.string.exercise_verb_horseback_riding))
            .put(Category.HULA_HOOP, bundle(R.string.exercise_type_hula_hoop, R.string.exercise_verb_hula_hoop))
            .put(Category.ROLLERBLADING, bundle(R.string.exercise_type_rollerblading, R.string.exercise_verb_rollerblading))
            .put(Category.INSANITY, bundle(R.string.exercise_type_insanity, R.string.exercise_verb_insanity))
            .put(Category.JUMP_ROPE, bundle(R.string.exercise_type_jumprope, R.string.exercise_verb_jumprope))
            .put(Category.KAYAKING, bundle(R.string.exercise_type_kayaking, R.string.exercise_verb_kayaking))
            .put(Category.LEG_EXERCISE, bundle(R.string.exercise_type_leg_exercise, R.string.exercise_verb_leg_exercise))
            .put(Category.MARTIAL_ARTS, bundle(R.string.exercise_type_martial_arts, R.string.exercise_verb_martial_arts))
            .put(Category.NORDIC_WALKING, bundle(R.string.exercise_type_nordic_walking, R.string.exercise_verb_nordic_walking))
            .put(Category.PILATES, bundle(R.string.exercise_type_pilates, R.string.exercise_verb_pilates))
            .put(Category.PING_PONG, bundle(R.string.exercise_type_ping_pong, R.string.exercise_verb_ping_pong))
            .put(Category.ROCK_CLIMBING, bundle(R.string.exercise_type_rock_climbing, R.string.exercise_verb_rock_climbing))
            .put(Category.ROWING, bundle(R.string.exercise_type_rowing, R.string.exercise_verb_rowing))
            .put(Category.SCUBA_DIVING, bundle(R.string.exercise_type_scuba_diving, R.string.exercise_verb_scuba_diving))
            .put(Category.SIT_UPS, bundle(R.string.exercise_type_sit_ups, R.string.exercise_verb_sit_ups))
            .put(Category.SKATING, bundle(R.string.exercise_type_skating, R.string.exercise_verb_skating))
            .put(Category.SKIING, bundle(R.string.exercise_type_skiing, R.string.exercise_verb_skiing))
            .put(Category.SNOWBOARDING, bundle(R.string.exercise_type_snowboarding, R.string.exercise_verb_snowboarding))
            .put(Category.SOCCER, bundle(R.string.exercise_type_soccer, R.string.exercise_verb_soccer))
            .put(Category.SWIMMING, bundle(R.string.exercise_type_swimming, R.string.exercise_verb_swimming))
            .put(Category.TEAM_SPORTS, bundle(R.string.exercise_type_team_sports, R.string.exercise_verb_team_sports))
            .put(Category.WEIGHT_LIFTING, bundle(R.string.exercise_type_weight_lifting, R.string.exercise_verb_weight_lifting))
            .put(Category.YARD_WORK, bundle(R.string.exercise_type_yard_work, R.string.exercise_verb_yard_work))
            .put(Category.YOGA, bundle(R.string.exercise_type_yoga, R.string.exercise_verb_yoga))
            .put(Category.CUSTOM, bundle(R.string.exercise_type_custom, R.string.exercise_verb_custom))
            .getMap();

    /**
     * The table checked first by get. For example, a type whose subcategory is RUNNING_TREADMILL
     * gets the running_treadmill strings even though its category RUNNING also has a row. Entries
     * whose key names a parent, such as RACQUET_TENNIS, map to the plain sport's strings (tennis).
     */
    private static Map<SubCategory, StringBundle> SUBCATEGORIES = new CollectionUtils.MapBuilder<SubCategory, StringBundle>()
            .put(SubCategory.WALKING_TREADMILL, bundle(R.string.exercise_type_walking_treadmill, R.string.exercise_verb_walking_treadmill))
            .put(SubCategory.RUNNING_TREADMILL, bundle(R.string.exercise_type_running_treadmill, R.string.exercise_verb_running_treadmill))
            .put(SubCategory.RUNNING_SAND, bundle(R.string.exercise_type_running_sand, R.string.exercise_verb_running_sand))
            .put(SubCategory.BIKING_STATIONARY, bundle(R.string.exercise_type_biking_stationary, R.string.exercise_verb_biking_stationary))
            .put(SubCategory.RACQUET_BADMINTON, bundle(R.string.exercise_type_badminton, R.string.exercise_verb_badminton))
            .put(SubCategory.TEAM_SPORTS_BASEBALL, bundle(R.string.exercise_type_baseball, R.string.exercise_verb_baseball))
            .put(SubCategory.TEAM_SPORTS_BASKETBALL, bundle(R.string.exercise_type_basketball, R.string.exercise_verb_basketball))
            .put(SubCategory.WEIGHT_LIFTING_CIRCUIT_TRAINING, bundle(R.string.exercise_type_circuit_training, R.string.exercise_verb_circuit_training))
            .put(SubCategory.SKIING_CROSS_COUNTRY, bundle(R.string.exercise_type_skiing_cross_country, R.string.exercise_verb_skiing_cross_country))
            .put(SubCategory.TEAM_SPORTS_HOCKEY, bundle(R.string.exercise_type_hockey, R.string.exercise_verb_hockey))
            .put(SubCategory.ROLLERBLADING_INDOOR, bundle(R.string.exercise_type_rollerblading_indoor, R.string.exercise_verb_rollerblading_indoor))
            .put(SubCategory.WEIGHT_LIFTING_KETTLEBELL, bundle(R.string.exercise_type_kettlebell_training, R.string.exercise_verb_kettlebell_training))
            .put(SubCategory.BIKING_MOUNTAIN_BIKE, bundle(R.string.exercise_type_mountain_biking, R.string.exercise_verb_mountain_biking))
            .put(SubCategory.WEIGHT_LIFTING_P90X, bundle(R.string.exercise_type_p90x, R.string.exercise_verb_p90x))
            .put(SubCategory.RACQUET_BALL, bundle(R.string.exercise_type_racquetball, R.string.exercise_verb_racquetball))
            .put(SubCategory.ROWING_MACHINE, bundle(R.string.exercise_type_rowing_machine, R.string.exercise_verb_rowing_machine))
            .put(SubCategory.SKATING_INDOOR, bundle(R.string.exercise_type_skating_indoor, R.string.exercise_verb_skating_indoor))
            .put(SubCategory.WALKING_SNOWSHOEING, bundle(R.string.exercise_type_snowshoeing, R.string.exercise_verb_snowshoeing))
            .put(SubCategory.BIKING_SPINNING, bundle(R.string.exercise_type_spinning, R.string.exercise_verb_spinning))
            .put(SubCategory.RACQUET_SQUASH, bundle(R.string.exercise_type_squash, R.string.exercise_verb_squash))
            .put(SubCategory.STAIRS_STEPPER, bundle(R.string.exercise_type_step_machine, R.string.exercise_verb_step_machine))
            .put(SubCategory.SWIMMING_INDOOR, bundle(R.string.exercise_type_swimming_indoor, R.string.exercise_verb_swimming_indoor))
            .put(SubCategory.TEAM_SPORTS_INDOOR, bundle(R.string.exercise_type_team_sports_indoor, R.string.exercise_verb_team_sports_indoor))
            .put(SubCategory.RACQUET_TENNIS, bundle(R.string.exercise_type_tennis, R.string.exercise_verb_tennis))
            .put(SubCategory.TEAM_SPORTS_VOLLEYBALL, bundle(R.string.exercise_type_volleyball, R.string.exercise_verb_volleyball))
            .put(SubCategory.DANCING_ZUMBA, bundle(R.string.exercise_type_zumba, R.string.exercise_verb_zumba))
            .getMap();

    /**
     * Shorthand factory that keeps each table row to one call; the noun comes first and the verb
     * second, matching StringBundle(name, verb). Swapping the arguments in a row would show the
     * verb text where the name is expected.
     */
    private static StringBundle bundle(@StringRes int noun, @StringRes int verb) {
        return new StringBundle(noun, verb);
    }

    /**
     * Returns the resource pair for a type by two-level lookup. Example: for a type with category
     * BIKING and subcategory BIKING_SPINNING, the first check matches and the spinning strings
     * come back. For the same category with a subcategory that has no row, the second check
     * matches and the biking strings come back.
     */
    public static StringBundle get(ExerciseType exerciseType) {
        // containsKey decides the branch, so a subcategory with no row falls through to the
        // category lookup instead of returning null.
        if (SUBCATEGORIES.containsKey(exerciseType.getSubCategory())) {
            return SUBCATEGORIES.get(exerciseType.getSubCategory());
        } else if (CATEGORIES.containsKey(exerciseType.getCategory())) {
            return CATEGORIES.get(exerciseType.getCategory());
        } else {
            // Reached only when neither the subcategory nor the category has a row, for example a
            // Category value that has no entry in CATEGORIES. The message uses the type's string
            // representation so the failing type can be identified.
            throw new IllegalStateException("No display strings found for " + exerciseType.getStringRepresentation());
        }
    }

    /**
     * Holds resource ids rather than text, so the caller turns them into words through Android
     * resources when displaying, in whatever locale is active then.
     */
    public static class StringBundle {

        /**
         * Id of the noun form, such as the type's display name.
         */
        @StringRes final public int name;
        /**
         * Id of the verb form of the same activity.
         */
        @StringRes final public int verb;

        public StringBundle(@StringRes int name, @StringRes int verb) {
            this.name = name;
            this.verb = verb;
        }
    }


}
