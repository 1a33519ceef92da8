package com.lorbebex.noom.trainer.goals.generation.generator;

import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.List;

public class LogMealTaskGenerator {

	public static void maybeAddTasks(NoomUser user, List<Task> tasks) {
		Boolean neverLoggedMeals = (Boolean) user.getAttributeValue(NoomUserAttribute.NEVER_LOGGED_MEALS);
		// A null attribute is treated as meals having been logged before.
		if (neverLoggedMeals != null && neverLoggedMeals) {
			// If the user never logged a meal before, then we force the intro mode of the multimeal task. 
			LogMultiMealTask task = new LogMultiMealTask(1);
			task.setIntroModeEnabled(true);
			tasks.add(task);
		} else {
			Integer numMealsToLog = (Integer) user.getAttributeValue(NoomUserAttribute.SETTING_NUM_MEALS_TO_LOG);
			if (numMealsToLog == null) {
				// Fall back to 3 if user.getAttributeValue returned null
				numMealsToLog = 3;
			}
			// A count of zero or less adds no meal task at all.
			if (numMealsToLog != null && numMealsToLog.intValue() > 0) {
				tasks.add(new LogMultiMealTask(numMealsToLog.intValue()));
			}
		}
	}
	
}
