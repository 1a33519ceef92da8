/*
 * Represents a workout-schedule task with no fields of its own, worth at most 10 points.
 */
package com.lorbebex.noom.trainer.goals;

import org.json.JSONObject;

public class SetOrAdjustWorkoutScheduleTask extends Task {

  @Override
  public TaskType getType() {
    return TaskType.SCHEDULE_EXERCISE;
  }

  @Override
  public int getMaxNoomPoints() {
    return 10;
  }

  public static SetOrAdjustWorkoutScheduleTask createFromLegacyJson(JSONObject jsonObject) {
    // Only the presence of the legacy key matters; its value is never read.
    return jsonObject.has("SetOrAdjustWorkoutSchedule") ? new SetOrAdjustWorkoutScheduleTask() : null;
  }
}
