/*
 * Turns the user's weekly workout schedule into workout tasks for the task generation date.
 * maybeAddTasks reads a map from day of week to scheduled workouts out of the user's attributes
 * and takes the list for that date's Calendar.DAY_OF_WEEK. For each entry it builds a
 * ScheduledWorkout at the entry's start hour and minute on that date and appends a
 * DoScheduledWorkoutTask to the caller's list. Nothing is added when the map or that day's list is
 * null or empty.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.noom.trainer.goals.DoScheduledWorkoutTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.schedule.model.ScheduledWorkoutModel;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoScheduledWorkoutTaskGenerator {

	public static void maybeAddTasks(NoomUser user, List<Task> tasks) {
		Map<Integer, List<ScheduledWorkoutModel>> workoutMap = (Map<Integer, List<ScheduledWorkoutModel>>) user.getAttributeValue(NoomUserAttribute.SCHEDULED_EXERCISE_DAY_OF_WEEK_MAP);
		if (workoutMap == null || workoutMap.isEmpty()) {
			// Nothing to be done.
			return;
		}
		
		// Getting workouts for the task generation date. 
		Calendar localDateTime = user.getTaskGenerationDate();
		final int dayOfWeek = localDateTime.get(Calendar.DAY_OF_WEEK);
		// The map's keys must be Calendar.DAY_OF_WEEK values, or this lookup finds nothing.
		List<ScheduledWorkoutModel> workouts = workoutMap.get(dayOfWeek);
		if (workouts == null || workouts.isEmpty()){
			return;
		}
		Iterator<ScheduledWorkoutModel> iterator = workouts.iterator();
		while (iterator.hasNext()) {
			ScheduledWorkoutModel workout = iterator.next();
			// A new calendar per workout, copied from the generation date in the same time zone,
			// so setting the hour and minute never changes the shared localDateTime or an earlier
			// task's time.
			Calendar scheduledCal = Calendar.getInstance(localDateTime.getTimeZone());
			scheduledCal.setTimeInMillis(localDateTime.getTimeInMillis());
			scheduledCal.set(Calendar.HOUR_OF_DAY, workout.startTime.hourOfDay);
		    scheduledCal.set(Calendar.MINUTE, workout.startTime.minute);
		    // Seconds and milliseconds are cleared so a 7:30 start becomes exactly 7:30:00.000 on
		    // the generation date.
		    scheduledCal.set(Calendar.SECOND, 0);
		    scheduledCal.set(Calendar.MILLISECOND, 0);
		    
		    ExerciseType exerciseType = ExerciseTypeDatabase.getExerciseTypeFromString(workout.exerciseType);
			ScheduledWorkout scheduledWorkout = new ScheduledWorkout(exerciseType,
		    		scheduledCal,
		    		workout.reminderInMinutes,
		    		workout.distanceInMeters,
		    		workout.durationInMillis);
		    
		    tasks.add(new DoScheduledWorkoutTask(scheduledWorkout));
		}
	}
}
