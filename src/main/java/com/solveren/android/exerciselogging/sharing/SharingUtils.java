/*
 * Turns a recorded Exercise into an ExerciseSharingDetails. It first formats the duration and
 * distance for display and rounds the calories. It then attaches the last track point as the
 * general location and the server-side signed id, each only when present, so the details'
 * has-methods reflect what the exercise actually had.
 */
package com.solveren.android.exerciselogging.sharing;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.SignedExerciseId;
import com.solveren.android.exerciselogging.exercise.TrackPoint;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.utils.DurationDetails;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

/**
 *
 * Methods for creating shareable objects from exercises.
 * Extracts all sharable information (location, distance, units, calories, signed id, start)
 * into a {@link com.solveren.android.exerciselogging.sharing.ExerciseSharingDetails}.
 */
public class SharingUtils {

    public static ExerciseSharingDetails extractSharingDetailsFromExercise(Context context, Exercise exercise) {

        // Math.round returns a long, which is narrowed to int; for example, 152.5 calories become
        // 153.
        ExerciseSharingDetails exerciseSharingDetails = new ExerciseSharingDetails(
                exercise.getExerciseInfo().getStartTime(),
                exercise.getExerciseType(),
                getTimeSpentExercisingString(context, exercise),
                getDistanceWithUnitString(context, exercise),
                (int) Math.round(exercise.getCalories()),
                shouldShareDistance(context, exercise));


        // An exercise with no track points gives null here, so no general location is set.
        TrackPoint lastTrackPoint = exercise.getTrack().getLastTrackPoint();
        if (lastTrackPoint != null) {
            CompactLocation location = lastTrackPoint.getLocation();
            // Only latitude and longitude are copied from the CompactLocation.
            ExerciseSharingDetails.SharedLocation sharedLastPoint = new ExerciseSharingDetails.SharedLocation(location.getLatitude(), location.getLongitude());
            exerciseSharingDetails.setGeneralLocation(sharedLastPoint);
        }

        SignedExerciseId signedId = exercise.getExerciseInfo().getSignedExerciseServerSideId();
        if(signedId != null) {
            // Skipping null keeps hasSignedExerciseId false for exercises that have no server-side
            // id.
            exerciseSharingDetails.setSignedExerciseId(signedId);
        }
        return exerciseSharingDetails;
    }

    private static String getDistanceWithUnitString(Context context, Exercise exercise) {
        // The distance is narrowed to float and then expressed in miles or kilometres, depending
        // on the user's imperial-units setting.
        DistanceConversionUtils.DistanceWithUnit distanceWithUnit = DistanceConversionUtils.convertToMiOrKmUnit((float) exercise.getDistance(),
                new UserSettings(context).isDisplayingImperialUnits());
        return UnitResources.getDistanceWithAbbreviatedUnitString(context, distanceWithUnit);
    }

    private static boolean shouldShareDistance(Context context, Exercise exercise) {
        // Any positive distance is shared; a distance of exactly 0.0 gives a duration-only
        // message.
        return exercise.getDistance() > 0.0;
    }


    private static String getTimeSpentExercisingString(Context context, Exercise exercise) {
        ExerciseType exercisetype = exercise.getExerciseType();
        // Only exercises in the RUNNING category show seconds in the duration string.
        boolean showSeconds = exercisetype.getCategory().equals(ExerciseType.Category.RUNNING);
        return DurationDetails.getDurationStringHoursMinSec(context, exercise.getTimeSpentExercising(), showSeconds);
    }

}
