/*
 * Describes one kind of exercise: a main category with an optional subcategory, flags for which
 * sensors can track distance or count steps, and a calorie model. The constructor fixes identity
 * and sensor flags, and the calorie model is chosen afterwards by chained setters. setMets selects
 * time-based calories with three MET values, while the distance setters select distance-based
 * calories with coefficients converted to metric units. The calorie model is whichever kind of
 * setter ran last, and it stays null until one runs.
 */
package com.lorbebex.CardioTrainer.exercisetype;

public class ExerciseType {
    /**
     * Which calorie model applies; setMets sets BY_TIME and the distance setters set BY_DISTANCE.
     */
    public enum CalorieCalculationType {
        BY_DISTANCE, BY_TIME
    }

    /**
     * Each constant carries a string key returned by getString, which getStringRepresentation uses
     * when the subcategory is DEFAULT.
     */
    public enum Category {
        WALKING("exercise_type_walking"),
        RUNNING("exercise_type_running"),
        BIKING("exercise_type_biking"),
        BOXING("exercise_type_boxing"),
        CALISTHENICS("exercise_type_calistehnics"),
        AEROBICS ("exercise_type_aerobics"),
        DANCING ("exercise_type_dancing"),
        DRIVING("exercise_type_driving"),
        ELLIPTICAL("exercise_type_elliptical"),
        GOLF("exercise_type_golf"),
        HIKING("exercise_type_hiking"),
        HORSEBACK_RIDING("exercise_type_horseback_riding"),
        HOUSE_CLEANING("exercise_type_house_cleaning"),
        HULA_HOOP("exercise_type_hula_hoop"),
        INSANITY("exercise_type_insanity"),
        JUMP_ROPE("exercise_type_jump_rope"),
        KAYAKING("exercise_type_kayaking"),
        LEG_EXERCISE("exercise_type_leg_exercise"),
        MARTIAL_ARTS("exercise_type_martial_arts"),
        NORDIC_WALKING("exercise_type_nordic_walking"),
        PILATES("exercise_type_pilates"),
        PING_PONG("exercise_type_ping_pong"),
        RACQUET_SPORTS("exercise_type_racquet_sports"),
        ROCK_CLIMBING("exercise_type_rock_climbing"),
        ROLLERBLADING("exercise_type_rollerblading"),
        ROWING("exercise_type_rowing"),
        SCUBA_DIVING("exercise_type_scuba_diving"),
        SIT_UPS("exercise_type_sit_ups"),
        SKATING("exercise_type_skating"),
        SKIING("exercise_type_skiing"),
        SNOWBOARDING("exercise_type_snowboarding"),
        SOCCER("exercise_type_soccer"),
        STAIRS("exercise_type_stairs"),
        SWIMMING("exercise_type_swimming"),
        TEAM_SPORTS("exercise_type_team_sports"),
        WEIGHT_LIFTING("exercise_type_weight_lifting"),
        YARD_WORK("exercise_type_yard_work"),
        YOGA("exercise_type_yoga"),
        CUSTOM("exercise_type_custom");

        private final String mainCategoryString;


        Category(String catString) {
            this.mainCategoryString = catString;
        }

        public String getString() {
            return this.mainCategoryString;
        }

    }

    /**
     * DEFAULT stands for no specific variant, so getSingleCategory and getStringRepresentation
     * fall back to the main category for it.
     */
    public enum SubCategory {
        DEFAULT("default"),
        BIKING_MOUNTAIN_BIKE("biking_mountain_bike"),
        BIKING_SPINNING("biking_spinning"),
        BIKING_STATIONARY("biking_stationary"),
        DANCING_ZUMBA("dancing_zumba"),
        RACQUET_TENNIS("racquet_tennis"),
        RACQUET_SQUASH("racquet_squash"),
        RACQUET_BALL("racquet_ball"),
        RACQUET_BADMINTON("raquet_badminton"),
        ROLLERBLADING_INDOOR("rollerblading_indoor"),
        ROWING_MACHINE("rowing_machine"),
        RUNNING_TREADMILL("running_treadmill"),
        RUNNING_SAND("running_sand"),
        SKATING_INDOOR("skating_indoor"),
        SWIMMING_INDOOR("swimming_indoor"),
        SKIING_CROSS_COUNTRY("skiing_cross_country"),
        STAIRS_STEPPER("stairs_stepper"),
        TEAM_SPORTS_BASEBALL("team_sports_baseball"),
        TEAM_SPORTS_BASKETBALL("team_sports_basketball"),
        TEAM_SPORTS_INDOOR("team_sports_indoor"),
        TEAM_SPORTS_HOCKEY("team_sports_hockey"),
        TEAM_SPORTS_VOLLEYBALL("team_sport_volleyball"),
        WALKING_TREADMILL("walking_treadmill"),
        WALKING_SNOWSHOEING("walking_snowshoeing"),
        WEIGHT_LIFTING_CIRCUIT_TRAINING("weight_lifting_circuit_training"),
        WEIGHT_LIFTING_KETTLEBELL("weight_lifting_kettlebell"),
        WEIGHT_LIFTING_P90X("weight_lifting_p90x");

        private final String subCategoryString;

        SubCategory (String subCategoryString){
            this.subCategoryString = subCategoryString;
        }

        public String getString() {
            return this.subCategoryString;
        }
    }

    /**
     * Speeds in km/h used by getDefaultSpeed; the biking value also serves every other category
     * that has distance.
     */
    private static final float DEFAULT_SPEED_RUNNING_KPH = 9;
    private static final float DEFAULT_SPEED_WALKING_KPH = 5;
    private static final float DEFAULT_SPEED_BIKING_KPH = 15;

    private final Category mainCategory;
    private final SubCategory subCategory;
    private final boolean canUseGpsToTrackDistance;
    private final boolean canUseAccelerometerToTrackDistance;
    private final boolean canUseAccelerometerToCountSteps;
    private final boolean hasDistance;
    /**
     * Stays null until setMets or a distance setter picks a model.
     */
    private CalorieCalculationType calorieCalculationType = null;
    /**
     * Holds low, medium and high MET values in that order, and is only filled by setMets.
     */
    private double[] mets = null;
    /**
     * Multiplier that starts at 1.0 and changes only through setAutopauseFactor.
     */
    private double autopauseDelayFactor = 1.0;
    /**
     * The coefficient fields stay 0 until a distance setter runs, and setDistanceCoefficient
     * always leaves both incline coefficients at 0.
     */
    double inclineCoefficient1;
    double inclineCoefficient2;
    /**
     * Stored after conversion, per meter and per kilogram.
     */
    double distanceCoefficient;


    /**
     * Only sets identity and sensor flags, so a calorie model must be chosen with a later chained
     * setter.
     */
    public ExerciseType(Category mainCategory, SubCategory subCategory,
                        boolean canUseGpsToTrackDistance, boolean canUseAccelerometerToTrackDistance,
                        boolean canUseAccelerometerToCountSteps, boolean hasDistance) {
        this.mainCategory = mainCategory;
        this.subCategory = subCategory;
        this.canUseGpsToTrackDistance = canUseGpsToTrackDistance;
        this.canUseAccelerometerToTrackDistance = canUseAccelerometerToTrackDistance;
        this.canUseAccelerometerToCountSteps= canUseAccelerometerToCountSteps;
        this.hasDistance = hasDistance;
    }

    /**
     * Switches the model to BY_TIME but keeps any distance coefficients set earlier, which the
     * getters still return.
     */
    public ExerciseType setMets(double low, double medium, double high) {
        this.calorieCalculationType = ExerciseType.CalorieCalculationType.BY_TIME;
        this.mets = new double[]{low, medium, high};
        return this;
    }

    /**
     * Shorthand for distance-only calories with no incline terms.
     */
    public ExerciseType setDistanceCoefficient(double distanceCoefficient) {
        return setDistanceAndInclineCoefficients(distanceCoefficient, 0,0);
    }

    /**
     * The incoming coefficient is divided by about 729.99 (meters per mile times kilograms per
     * pound), so 1.0 becomes about 0.00137, while both incline coefficients are stored unchanged.
     */
    public ExerciseType setDistanceAndInclineCoefficients(double distanceCoefficient, double inclineCoefficient1, double inclineCoefficient2) {
        this.calorieCalculationType = ExerciseType.CalorieCalculationType.BY_DISTANCE;
        // Converts a per-mile, per-pound coefficient to per-meter, per-kilogram
        this.distanceCoefficient = distanceCoefficient / 1609.344 / 0.45359237;
        this.inclineCoefficient1 = inclineCoefficient1;
        this.inclineCoefficient2 = inclineCoefficient2;
        return this;
    }

    public double getDistanceCoefficient() {
        return distanceCoefficient;
    }

    public double getInclineCoefficient1() {
        return inclineCoefficient1;
    }

    public double getInclineCoefficient2() {
        return inclineCoefficient2;
    }

    public Category getCategory() {
        return mainCategory;
    }

    public SubCategory getSubCategory() {
        return subCategory;
    }

    /**
     * Returns either a Category or a SubCategory, so callers must check the runtime type, and a
     * null subcategory falls back to the main category like DEFAULT does.
     */
    public Object getSingleCategory() {
        return (subCategory == null || subCategory == SubCategory.DEFAULT) ? mainCategory : subCategory;
    }

    public ExerciseType.CalorieCalculationType getCalorieCalculationType() {
        return calorieCalculationType;
    }

    public boolean canUseGpsToTrackDistance() {
        return canUseGpsToTrackDistance;
    }

    /**
     * True when the accelerometer can either track distance or count steps.
     */
    public boolean doesWorkWithPedometer() {
        return canUseAccelerometerToTrackDistance || canUseAccelerometerToCountSteps;
    }

    public boolean hasDistance() {
        return hasDistance;
    }

    /**
     * True when either GPS or the accelerometer can measure distance.
     */
    public boolean doesWorkWithDistanceTracking() {
        return canUseGpsToTrackDistance || canUseAccelerometerToTrackDistance;
    }

    /**
     * Picks the subcategory key unless the subcategory is DEFAULT, for example "running_treadmill"
     * rather than "exercise_type_running".
     */
    public String getStringRepresentation() {
        return subCategory != SubCategory.DEFAULT ? subCategory.getString() : mainCategory.getString();
    }

    /**
     * Compares only category and subcategory, so two RUNNING/DEFAULT types with different METs or
     * sensor flags count as the same.
     */
    public static boolean isSameExerciseType(ExerciseType et1, ExerciseType et2){
        return (et1.getCategory().equals(et2.getCategory())) && (et1.getSubCategory().equals(et2.getSubCategory()));
    }

    /**
     * Returns the stored array itself, and it is null unless setMets has run.
     */
    public double[] getMets() {
        return this.mets;
    }

    public ExerciseType setAutopauseFactor(double autopauseDelayFactor) {
        this.autopauseDelayFactor = autopauseDelayFactor;
        return this;
    }

    public double getAutopauseFactor() {
        return autopauseDelayFactor;
    }

    /**
     * For example, WALKING gives 5, RUNNING gives 9, a SWIMMING type that has distance gives 15,
     * and any type without distance gives 0.
     */
    public float getDefaultSpeed() {
        if (!hasDistance)
            return 0.0f;

        return (mainCategory == Category.WALKING) ?  DEFAULT_SPEED_WALKING_KPH : ((mainCategory == Category.RUNNING) ? DEFAULT_SPEED_RUNNING_KPH : DEFAULT_SPEED_BIKING_KPH);
    }
}
