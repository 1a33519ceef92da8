/*
 * Converts a workout schedule to and from org.json objects, with each workout's start time nested
 * inside it and all workouts held in a "workouts" array. The toJSON overloads build that shape
 * from the innermost object outward, and the two readers walk it back into models. Writers and
 * readers share the key names in JSONKeys, so output of toJSON reads back through
 * getWorkoutScheduleFromJsonObject. The public methods catch JSONException, print it and return
 * what they have built so far rather than throwing.
 */
package com.lorbebex.noom.trainer.schedule.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JSONConversionUtils {

    /**
     * Produces {"hourOfDay": h, "minute": m}, the shape getTimeOfDayModelFromJsonObject reads
     * back.
     */
    public static JSONObject toJSON(final TimeOfDayModel timeOfDay) {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSONKeys.HOUR_OF_DAY, timeOfDay.hourOfDay);
            object.put(JSONKeys.MINUTE, timeOfDay.minute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject toJSON(final ScheduledWorkoutModel workout) {
        final JSONObject object = new JSONObject();
        // A JSONException from any put skips the remaining puts, leaving the returned object with
        // only the keys written before the failing one.
        try {
            object.put(JSONKeys.EXERCISE_TYPE, workout.exerciseType);
            object.put(JSONKeys.DAY_OF_WEEK, workout.dayOfWeek);
            // Only startTime is nested; the other workout fields are written flat at the top level
            // of the workout object.
            object.put(JSONKeys.START_TIME, toJSON(workout.startTime));
            object.put(JSONKeys.REMINDER_MINUTES, workout.reminderInMinutes);
            object.put(JSONKeys.DISTANCE_METERS, workout.distanceInMeters);
            object.put(JSONKeys.DURATION_MILLIS, workout.durationInMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject toJSON(final WorkoutScheduleModel workoutScheduleModel) {
        final JSONObject object = new JSONObject();
        final List<ScheduledWorkoutModel> workouts = workoutScheduleModel.getWorkouts();
        final JSONArray workoutsArray = new JSONArray();
        // The array keeps the list order, and the reader adds workouts back in that same order.
        for (ScheduledWorkoutModel workout : workouts)
            workoutsArray.put(toJSON(workout));

        try {
            object.put(JSONKeys.WORKOUTS, workoutsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null when the string cannot be parsed as a JSON object; otherwise it delegates to
     * the JSONObject overload, which always returns a model.
     */
    public static WorkoutScheduleModel getWorkoutScheduleFromJsonObject(final String json) {
        WorkoutScheduleModel workoutSchedule = null;
        try {
            final JSONObject object = new JSONObject(json);
            workoutSchedule = JSONConversionUtils.getWorkoutScheduleFromJsonObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return workoutSchedule;
    }


    public static WorkoutScheduleModel getWorkoutScheduleFromJsonObject(final JSONObject jsonObject) {
        final WorkoutScheduleModel model = new WorkoutScheduleModel();

        try {
            // A missing "workouts" key yields an empty schedule rather than an error.
            if (jsonObject.has(JSONKeys.WORKOUTS)) {
                final JSONArray workoutsArray = jsonObject.getJSONArray(JSONKeys.WORKOUTS);

                // The catch sits outside the loop, so the first malformed entry ends reading. For
                // example, if entries 0 and 1 are valid and entry 2 lacks "startTime", the
                // schedule keeps two workouts and drops entry 2 and every entry after it.
                for (int i = 0; i < workoutsArray.length(); i++) {
                    final JSONObject workoutObject = workoutsArray.getJSONObject(i);
                    model.addWorkout(getScheduledWorkoutFromJsonObject(workoutObject));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Every key is required: getString, getInt, getDouble and getLong throw JSONException when a
     * key is missing or its value cannot convert, and the public caller catches it.
     */
    private static ScheduledWorkoutModel getScheduledWorkoutFromJsonObject(final JSONObject object) throws JSONException {
        return new ScheduledWorkoutModel(object.getString(JSONKeys.EXERCISE_TYPE),
                object.getInt(JSONKeys.DAY_OF_WEEK),
                getTimeOfDayModelFromJsonObject(object.getJSONObject(JSONKeys.START_TIME)),
                object.getInt(JSONKeys.REMINDER_MINUTES),
                object.getDouble(JSONKeys.DISTANCE_METERS),
                object.getLong(JSONKeys.DURATION_MILLIS));
    }

    private static TimeOfDayModel getTimeOfDayModelFromJsonObject(final JSONObject object) throws JSONException {
        return new TimeOfDayModel(object.getInt(JSONKeys.HOUR_OF_DAY), object.getInt(JSONKeys.MINUTE));
    }

    /**
     * These names form the JSON format itself, so renaming one makes JSON written with the old
     * name unreadable.
     */
    private static class JSONKeys {
        public static final String WORKOUTS = "workouts";

        private static final String EXERCISE_TYPE = "exerciseType";
        private static final String DAY_OF_WEEK = "dayOfWeek";
        private static final String START_TIME = "startTime";
        private static final String REMINDER_MINUTES = "reminderInMinutes";
        private static final String DISTANCE_METERS = "distanceInMeters";
        private static final String DURATION_MILLIS = "durationInMillis";

        private static final String HOUR_OF_DAY = "hourOfDay";
        private static final String MINUTE = "minute";

    }
}
