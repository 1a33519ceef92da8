/*
 * Adds a set-or-adjust workout schedule task when the user's schedule needs a review. A missing
 * days-since-update value always adds the task; otherwise the shared scheduler decides.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import com.lorbebex.noom.trainer.goals.SetOrAdjustWorkoutScheduleTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.List;

public class ReviseExerciseScheduleTaskGenerator {

    // Wait two weeks, schedule daily for two days, then every third day.
    private static final EventBasedScheduler SCHEDULER = new EventBasedScheduler(2 * 7, 2, 3);

    public static void maybeAddTasks(NoomUser user, List<Task> tasks) {
		Integer daysSinceUpdate = (Integer) user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_EXERCISE_SCHEDULE_UPDATE);
		if (daysSinceUpdate == null || SCHEDULER.isSchedulingAllowed(daysSinceUpdate)) {
			tasks.add(new SetOrAdjustWorkoutScheduleTask());
		}
	}
}
