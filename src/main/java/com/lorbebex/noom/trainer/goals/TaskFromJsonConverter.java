/*
 * Turns a JSON string into a concrete task. Older formats are tried first through each legacy
 * factory. Otherwise the _type name picks a blank subclass, which then reads the object, and a
 * generic task is the fallback when that read fails. Any remaining JSON error becomes an unchecked
 * exception carrying the input text.
 */
package com.lorbebex.noom.trainer.goals;

import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFromJsonConverter {
  public static Task createTaskFromJson(String goalJSON) {

    try {
      JSONObject outerObject = new JSONObject(goalJSON);

      // A legacy match is returned as its factory built it, without fromJsonObject, so base fields
      // such as score keep their defaults.
      Task readGoal = tryCreateTaskFromLegacyJson(outerObject);

      if (readGoal == null) {
        Task.TaskType type = Task.TaskType.UNKNOWN;
        try {
          // A missing _type leaves UNKNOWN, which createBlankTaskObject turns into a generic task.
          type = Task.TaskType.getTaskType(outerObject.getString("_type"));
        } catch (JSONException e) {
          System.err.println("Error parsing task type:" + e.getMessage());
        }
        readGoal = createBlankTaskObject(type);
        try {
          readGoal.fromJsonObject(outerObject);
        } catch (JSONException e) {
          // A subclass missing one of its required keys lands here, and the generic task reads
          // only the base fields; if that also throws, the outer catch wraps the error.
          readGoal = new GenericTask();
          readGoal.fromJsonObject(outerObject);
        }
      }

      return readGoal;
    } catch (JSONException e) {
      throw new RuntimeException(goalJSON, e);
    }

  }

  private static Task tryCreateTaskFromLegacyJson(JSONObject root) throws JSONException {
    // The order sets precedence: the first factory that returns non-null wins, so an object
    // carrying several legacy keys becomes the earliest match.
    Task task = WeighInTask.createFromLegacyJson(root);
    if (task == null) {
      task = LogMealTask.createFromLegacyJson(root);
    }
    if (task == null){
      task = ReadArticleTask.createFromLegacyJson(root);
    }
    if (task == null) {
      task = SetOrAdjustWorkoutScheduleTask.createFromLegacyJson(root);
    }
    if (task == null) {
      task = DoScheduledWorkoutTask.createFromLegacyJson(root);
    }
    return task;
  }

  private static Task createBlankTaskObject(Task.TaskType type) {
    Task newGoal;
    switch (type) {
      // A new TaskType needs a case here; types without one, such as WEEKLY_EXERCISE and UNKNOWN,
      // become a generic task.
      case WEIGH_IN:
        newGoal = new WeighInTask();
        break;
      case DO_EXERCISE:
        newGoal = new DoScheduledWorkoutTask();
        break;
      case READ_ARTICLE:
        newGoal = new ReadArticleTask();
        break;
      case LOG_MEAL:
        newGoal = new LogMealTask();
        break;
      case SCHEDULE_EXERCISE:
        newGoal = new SetOrAdjustWorkoutScheduleTask();
        break;
      case WEB:
        newGoal = new WebTask();
        break;
      case LOCKED:
      case SETUP_PROFILE:
      case SETUP_WEIGHT_LOSS_PLAN:
      case WHY_DIET_MATTERS:
        // These types share one class that keeps the type passed in.
        newGoal = new BaseTask(type);
        break;
      case GET_NOOM_GOAL:
        newGoal = new GetNoomTask();
        break;
      case STEPS:
        newGoal = new PedometerTask();
        break;
      case LOG_MULTI_MEAL:
        newGoal = new LogMultiMealTask();
        break;
      case LOG_BLOOD_PRESSURE:
        newGoal = new LogBloodPressureTask();
        break;
      case LOG_BLOOD_GLUCOSE:
        newGoal = new LogBloodGlucoseTask();
        break;
      case COACH_INTRODUCTION:
        newGoal = new CoachIntroductionTask();
        break;
      case COACH_CUSTOM:
        newGoal = new CoachCustomTask();
        break;
      default:
        newGoal = new GenericTask();
        break;
    }
    return newGoal;
  }

}
