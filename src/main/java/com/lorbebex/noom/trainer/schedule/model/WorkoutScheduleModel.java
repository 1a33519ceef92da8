package com.lorbebex.noom.trainer.schedule.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's weekly workout schedule, in the order the workouts were added.
 */
public class WorkoutScheduleModel {
    private final List<ScheduledWorkoutModel> workouts = new ArrayList<ScheduledWorkoutModel>();

    public void addWorkout(ScheduledWorkoutModel workout) {
        workouts.add(workout);
    }

    public List<ScheduledWorkoutModel> getWorkouts() {
        return workouts;
    }
}
