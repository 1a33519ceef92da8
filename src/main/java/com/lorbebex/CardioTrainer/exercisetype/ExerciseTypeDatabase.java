/*
 * Holds a fixed, ordered table of ExerciseType entries, built once when the class is initialized,
 * and answers lookups against it: by string representation, by category string plus indoor or
 * outdoor environment, by category alone, or by a Query. Every lookup scans the table from the
 * start, so an entry's position decides which one wins when several match. The string and
 * environment lookups fall back to DEFAULT_EXERCISE_TYPE when nothing matches, while the
 * category-only lookup returns null. Query matches are collected into a new QueryResult in table
 * order.
 */
package com.lorbebex.CardioTrainer.exercisetype;

import java.util.ArrayList;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType.Category;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType.SubCategory;

/**
 * Every member is static, so the one table is shared by all callers in the process.
 */
public class ExerciseTypeDatabase {
	// Use this for when we want to specify an exercise type but don't
	// want to go through the tedious process of arguing with the type constructor
	private static final boolean GPS = true;
	private static final boolean NO_GPS = false;
	private static final boolean PEDO_DISTANCE = true;
	private static final boolean NO_PEDO_DISTANCE = false;
	private static final boolean PEDO_STEPS = true;
	private static final boolean NO_PEDO_STEPS = false;
	private static final boolean DISTANCE = true;
	private static final boolean NO_DISTANCE = false;
	
	/**
	 * This must stay above allExerciseTypes: static fields initialize in textual order, so moving
	 * it below would make add(DEFAULT_EXERCISE_TYPE) insert null. Each setter in the chain returns
	 * an ExerciseType, which lets configuration follow construction in a single expression.
	 */
	public static final ExerciseType DEFAULT_EXERCISE_TYPE = new ExerciseType(Category.WALKING,
																SubCategory.DEFAULT,
																GPS,
																PEDO_DISTANCE,
																PEDO_STEPS,
																DISTANCE).setAutopauseFactor(2).setDistanceAndInclineCoefficients(.53, .095, .0095);
	
	@Deprecated
	public static final String EXERCISE_TYPE_UNSPECIFIED_STRING = "exercise_type_unspecified";
	
	
	/**
	 * Built by an anonymous ArrayList subclass whose instance initializer calls add for each
	 * entry. Order matters to the lookups below. The string and default-category lookups return
	 * the first match, and the environment lookup returns the first category match whose GPS flag
	 * fits. Inserting a new entry ahead of an existing one can therefore change what those methods
	 * return.
	 */
	private static final ArrayList<ExerciseType> allExerciseTypes = new ArrayList<ExerciseType>() {
		{
			// Added first and as the same instance, so a string lookup that matches it returns
			// DEFAULT_EXERCISE_TYPE itself.
			add(DEFAULT_EXERCISE_TYPE);
			// The four booleans after the sub-category are positional. The named constants only
			// label them, and because each is a plain true or false, passing them in the wrong
			// order still compiles. In this table each entry flagged DISTANCE gets distance
			// coefficients, and each NO_DISTANCE entry except CUSTOM gets three values through
			// setMets instead.
			add(new ExerciseType(Category.WALKING,
							SubCategory.WALKING_TREADMILL,
							NO_GPS,
							PEDO_DISTANCE,
							PEDO_STEPS,
							DISTANCE).setDistanceAndInclineCoefficients(.53, .095, .0095));
			add(new ExerciseType(Category.RUNNING,
							SubCategory.DEFAULT,
							GPS,
							PEDO_DISTANCE,
							PEDO_STEPS,
							DISTANCE).setDistanceAndInclineCoefficients(.75, 0.008400000000000001, .0114));
			add(new ExerciseType(Category.RUNNING,
							SubCategory.RUNNING_TREADMILL,
							NO_GPS,
							PEDO_DISTANCE,
							PEDO_STEPS,
							DISTANCE).setDistanceAndInclineCoefficients(.75, 0.008400000000000001, .0114));
			add(new ExerciseType(Category.RUNNING,
							SubCategory.RUNNING_SAND,
							GPS,
							PEDO_DISTANCE,
							PEDO_STEPS,
							DISTANCE).setDistanceCoefficient(.86));
			add(new ExerciseType(Category.BIKING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							DISTANCE).setDistanceCoefficient(.28));
			add(new ExerciseType(Category.BIKING,
							SubCategory.BIKING_STATIONARY,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 5, 7.5));
			add(new ExerciseType(Category.AEROBICS,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			// No RACQUET_SPORTS entry uses SubCategory.DEFAULT, so
			// getDefaultExerciseTypeForCategory returns null for this category.
			add(new ExerciseType(Category.RACQUET_SPORTS,
							SubCategory.RACQUET_BADMINTON,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(4.5, 5.5, 6.5));
			// Baseball is the first TEAM_SPORTS entry and has no GPS, so an indoor request for
			// team sports returns baseball. An outdoor request passes it and returns the
			// GPS-enabled TEAM_SPORTS default further down.
			add(new ExerciseType(Category.TEAM_SPORTS,
							SubCategory.TEAM_SPORTS_BASEBALL,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 5, 7));
			add(new ExerciseType(Category.TEAM_SPORTS,
							SubCategory.TEAM_SPORTS_BASKETBALL,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			add(new ExerciseType(Category.BOXING,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 9, 12));
			add(new ExerciseType(Category.CALISTHENICS,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(2.8, 3.8, 8));
			add(new ExerciseType(Category.WEIGHT_LIFTING,
							SubCategory.WEIGHT_LIFTING_CIRCUIT_TRAINING,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7, 8, 9));
			add(new ExerciseType(Category.STAIRS,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			// Cross-country skiing comes before the SKIING default and both use GPS, so an outdoor
			// request for skiing returns cross-country. No skiing entry lacks GPS, so an indoor
			// request ends the scan holding the last category match, the SKIING default below.
			add(new ExerciseType(Category.SKIING,
							SubCategory.SKIING_CROSS_COUNTRY,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7, 8, 9));
			add(new ExerciseType(Category.DANCING,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							PEDO_STEPS,
							NO_DISTANCE).setMets(3, 4.5, 5.5));
			add(new ExerciseType(Category.DRIVING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(2, 2.5, 3).setAutopauseFactor(.6));
			add(new ExerciseType(Category.ELLIPTICAL,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			add(new ExerciseType(Category.GOLF,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(4.3, 4.8, 5.3));
			add(new ExerciseType(Category.HIKING,
							SubCategory.DEFAULT,
							GPS,
							PEDO_DISTANCE,
							PEDO_STEPS,
							NO_DISTANCE).setMets(5, 6, 7).setAutopauseFactor(2));
			add(new ExerciseType(Category.TEAM_SPORTS,
							SubCategory.TEAM_SPORTS_HOCKEY,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			add(new ExerciseType(Category.HOUSE_CLEANING,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(2.3, 3.8, 6.5));
			add(new ExerciseType(Category.HULA_HOOP,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 5, 7));
			add(new ExerciseType(Category.HORSEBACK_RIDING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(4, 5, 6));
			add(new ExerciseType(Category.ROLLERBLADING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3.5, 4, 4.5));
			add(new ExerciseType(Category.ROLLERBLADING,
							SubCategory.ROLLERBLADING_INDOOR,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3.5, 4, 4.5));
			add(new ExerciseType(Category.INSANITY,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(8.8, 10.6, 12));
			add(new ExerciseType(Category.JUMP_ROPE,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(8, 10, 12));
			add(new ExerciseType(Category.KAYAKING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(4, 5, 6));
			add(new ExerciseType(Category.WEIGHT_LIFTING,
							SubCategory.WEIGHT_LIFTING_KETTLEBELL,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7, 8, 9));
			add(new ExerciseType(Category.LEG_EXERCISE,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(4, 6, 8));
			add(new ExerciseType(Category.BIKING,
							SubCategory.BIKING_MOUNTAIN_BIKE,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							DISTANCE).setDistanceCoefficient(.28));
			add(new ExerciseType(Category.MARTIAL_ARTS,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5.3, 7.3, 10.3));
			add(new ExerciseType(Category.NORDIC_WALKING,
							SubCategory.DEFAULT,
							GPS,
							PEDO_DISTANCE,
							PEDO_STEPS,
							NO_DISTANCE).setMets(4.5, 5.5, 6.5).setAutopauseFactor(2));
			add(new ExerciseType(Category.WEIGHT_LIFTING,
							SubCategory.WEIGHT_LIFTING_P90X,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7.2, 8.2, 9.2));
			add(new ExerciseType(Category.PILATES,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3.5, 4, 4.5));
			add(new ExerciseType(Category.PING_PONG,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 5, 7));
			add(new ExerciseType(Category.RACQUET_SPORTS,
							SubCategory.RACQUET_BALL,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5, 7, 10));
			add(new ExerciseType(Category.ROCK_CLIMBING,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5, 6.5, 8));
			add(new ExerciseType(Category.ROWING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 7, 12));
			add(new ExerciseType(Category.ROWING,
							SubCategory.ROWING_MACHINE,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3.5, 7, 8.5));
			add(new ExerciseType(Category.SCUBA_DIVING,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 7, 8));
			add(new ExerciseType(Category.SIT_UPS,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(4, 6, 8));
			add(new ExerciseType(Category.SKATING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5.5, 7, 9));
			add(new ExerciseType(Category.SKATING,
							SubCategory.SKATING_INDOOR,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5.5, 7, 9));
			add(new ExerciseType(Category.SKIING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5, 7, 9));
			add(new ExerciseType(Category.SNOWBOARDING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5, 7, 9));
			add(new ExerciseType(Category.WALKING,
							SubCategory.WALKING_SNOWSHOEING,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(5.3, 7, 10));
			add(new ExerciseType(Category.SOCCER,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			add(new ExerciseType(Category.BIKING,
							SubCategory.BIKING_SPINNING,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7.5, 10.5, 12.5));
			add(new ExerciseType(Category.RACQUET_SPORTS,
							SubCategory.RACQUET_SQUASH,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(10, 12, 14));
			add(new ExerciseType(Category.STAIRS,
							SubCategory.STAIRS_STEPPER,
							NO_GPS,
							NO_PEDO_DISTANCE,
							PEDO_STEPS,
							NO_DISTANCE).setMets(7, 9, 11));
			// Indoor swimming comes before the SWIMMING default. The environment lookup returns it
			// for indoor and the GPS default for outdoor, while getDefaultExerciseTypeForCategory
			// skips it because its sub-category is not DEFAULT.
			add(new ExerciseType(Category.SWIMMING,
							SubCategory.SWIMMING_INDOOR,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7, 8, 10));
			add(new ExerciseType(Category.SWIMMING,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(7, 8, 10).setAutopauseFactor(2));
			add(new ExerciseType(Category.TEAM_SPORTS,
							SubCategory.DEFAULT,
							GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			add(new ExerciseType(Category.TEAM_SPORTS,
							SubCategory.TEAM_SPORTS_INDOOR,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 8, 10));
			add(new ExerciseType(Category.RACQUET_SPORTS,
							SubCategory.RACQUET_TENNIS,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6, 7, 8));
			add(new ExerciseType(Category.TEAM_SPORTS,
							SubCategory.TEAM_SPORTS_VOLLEYBALL,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 5, 7));
			add(new ExerciseType(Category.WEIGHT_LIFTING,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 4.5, 6));
			add(new ExerciseType(Category.YARD_WORK,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(3, 4, 5));
			add(new ExerciseType(Category.YOGA,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(2.5, 4, 5.5));
			add(new ExerciseType(Category.DANCING,
							SubCategory.DANCING_ZUMBA,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE).setMets(6.5, 7.3, 8.5));
			// CUSTOM is last and is the only entry built with neither coefficients nor METs, so
			// only the ExerciseType constructor's own settings apply to it.
			add(new ExerciseType(Category.CUSTOM,
							SubCategory.DEFAULT,
							NO_GPS,
							NO_PEDO_DISTANCE,
							NO_PEDO_STEPS,
							NO_DISTANCE));
		};
	};
	
	// This will return DEFAULT_EXERCISE_TYPE if there is no exercise type with that
	// string representation.
	public static ExerciseType getExerciseTypeFromString(String stringRepresentation) {
		// A null string skips the scan and goes straight to the default fallback.
		if (stringRepresentation != null) {
			// Linear scan in table order; if two entries share a string representation, the
			// earlier one is returned.
			for (int i = 0; i < allExerciseTypes.size(); ++i) {
				ExerciseType currentType = allExerciseTypes.get(i);
				// The table holds no nulls as built, because every add passes either a new object
				// or the already-initialized default; this guard matters only if that
				// initialization order changes.
				if (currentType != null) {
					if (stringRepresentation.equals(currentType.getStringRepresentation())) {
						return currentType;
					}
				}
			}
		}
		// if we weren't able to find any suitable exercise type, return the default type
		return DEFAULT_EXERCISE_TYPE; 
	}
	
	// This will return a result matching the given category and environment, or
	// DEFAULT_EXERCISE_TYPE if no type has that category.
	public static ExerciseType getExerciseTypeFromMainTypeAndEnvironment(String mainType, String exerciseEnvironment) {
		// when we are request the outdoor exercise type with this given category, we should
		// request the first gps type in our list with that category. If it was for the indoor
		// version, we should return the first non-GPS type.
		boolean preferGPS = exerciseEnvironment.equals("exercise_environment_outdoor");
		// Neither argument may be null, since equals is called on both. Any environment string
		// other than the outdoor one counts as indoor. For example, rowing outdoors returns the
		// GPS ROWING default, and indoors returns ROWING_MACHINE, the first non-GPS rowing entry.
		ExerciseType resultExerciseType = null;
		for (int i = 0; i < allExerciseTypes.size(); ++i) {
			ExerciseType currentType = allExerciseTypes.get(i);
			if (mainType.equals(currentType.getCategory().getString())) { // if the categories match,
				resultExerciseType = currentType;									 // that's good enough
				if (preferGPS == currentType.canUseGpsToTrackDistance()) { // also, if the GPS preference is met,
					return resultExerciseType; // return the type!
				}
			}
		}
		// no type met the GPS preference: use the last category match, or the default type
		resultExerciseType = (resultExerciseType == null ? DEFAULT_EXERCISE_TYPE : resultExerciseType);
		return resultExerciseType;
	}
	
	
	/**
	 * Returns the first entry whose category equals mainCategory and whose sub-category is
	 * DEFAULT. For example, WALKING gives DEFAULT_EXERCISE_TYPE, and SWIMMING gives the GPS entry
	 * rather than indoor swimming. mainCategory must be non-null because equals is called on it.
	 */
	public static ExerciseType getDefaultExerciseTypeForCategory(Category mainCategory) {
		for (int i = 0; i < allExerciseTypes.size(); ++i) {
			ExerciseType currentType = allExerciseTypes.get(i);
			if (mainCategory.equals(currentType.getCategory())) {
				if (currentType.getSubCategory().equals(SubCategory.DEFAULT)) {
					return currentType;
				}
			}
		}
		// Unlike the other lookups, this returns null rather than DEFAULT_EXERCISE_TYPE, for
		// example for RACQUET_SPORTS, whose entries all carry specific sub-categories; callers
		// must handle null.
		return null;
	}
	
	/**
	 * Tests every entry with query.doesExerciseTypeMatchQuery and collects matches in table order.
	 * When nothing matches, the returned QueryResult is empty, never null. Each call builds a new
	 * QueryResult, so results from separate calls never share a list.
	 */
	public static QueryResult performQuery(Query query) {
		QueryResult queryResult = new QueryResult();
		for (int i = 0; i < allExerciseTypes.size(); ++i) {
			ExerciseType exerciseType = allExerciseTypes.get(i);
			if (query.doesExerciseTypeMatchQuery(exerciseType)) {
				queryResult.add(exerciseType);
			}
		}
		return queryResult;
	}
}
