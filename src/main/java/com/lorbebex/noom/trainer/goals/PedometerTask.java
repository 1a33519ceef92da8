/*
 * Holds a step-count task with a target count, an actual count and an intro-mode flag, all written
 * to and read back from JSON on top of the base task fields; its done test needs a full score.
 */
package com.lorbebex.noom.trainer.goals;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerTask extends Task {

  private int targetSteps;
  private int actualSteps;
  private boolean introModeEnabled;

  /**
   * Package-private no-argument form used by the JSON converter, which then fills every field
   * through fromJsonObject.
   */
  PedometerTask() {
  }

  public PedometerTask(int targetSteps) {
    this.targetSteps = targetSteps;
    this.actualSteps = 0;
  }

  @Override
  public TaskType getType() {
    return TaskType.STEPS;
  }

  @Override
  public int getMaxNoomPoints() {
    return 15;
  }

  public void setActualSteps(int actualSteps) {
    this.actualSteps = actualSteps;
  }

  public int getActualSteps() {
    return actualSteps;
  }

  public void setTargetSteps(int targetSteps) {
    this.targetSteps = targetSteps;
  }

  public int getTargetSteps() {
    return targetSteps;
  }

  public void setIntroModeEnabled(boolean introModeEnabled) {
    this.introModeEnabled = introModeEnabled;
  }

  public boolean isIntroModeEnabled() {
    return introModeEnabled;
  }

  @Override
  public boolean isDone() {
    // Needs a score of at least 1.0, not the base rule of just over 0.8, so a score of 0.9 is not
    // done here.
    return getScore() >= 1.0f;
  }

  @Override
  public JSONObject toJsonObject() throws JSONException {
    JSONObject result = super.toJsonObject();
    result.put("targetSteps", targetSteps);
    result.put("actualSteps", actualSteps);
    result.put("introModeEnabled", introModeEnabled);
    return result;
  }

  @Override
  public void fromJsonObject(JSONObject inObject) throws JSONException {
    super.fromJsonObject(inObject);
    // Both step counts are required, so a missing one throws and the converter falls back to a
    // generic task; the intro flag is optional and reads as false when absent.
    targetSteps = inObject.getInt("targetSteps");
    actualSteps = inObject.getInt("actualSteps");
    introModeEnabled = inObject.optBoolean("introModeEnabled");
  }
}
