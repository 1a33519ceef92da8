/*
 * Keeps timestamps for a task: first and latest user interaction, last score change, and
 * completion. Task.setScore calls it with the new score while the task still holds the old one,
 * and callers record interactions separately. Each timestamp is written to JSON only when set and
 * read back only when present.
 */
package com.lorbebex.noom.trainer.goals;

import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskStats {
  private Calendar firstUserInteractionTimestamp;
  private Calendar latestUserInteractionTimestamp;
  private Calendar completionTimestamp;
  private Calendar scoreChangedTimestamp;

  /**
   * Needs the task's old score, so it is called before the field is assigned. A change from 0.5 to
   * 0.9 sets both the score-change and completion times, while 0.9 to 1.0 sets only the
   * score-change time because the task was already done. Dropping below the threshold and crossing
   * it again records a new completion time.
   */
  protected void maybeUpdateTimestampsOnScoreChange(Task task, float inScore) {
    if (task.hasScoreChanged(inScore)) {
      scoreChangedTimestamp = Calendar.getInstance();
      if (!task.isDone(task.getScore()) && task.isDone(inScore)) {
        completionTimestamp = Calendar.getInstance();
      }
    }
  }

  public void updateUserInteractionTimestamps() {
    latestUserInteractionTimestamp = Calendar.getInstance();
    // The first call shares one Calendar between the first and latest times; later calls give
    // latest a fresh instance, so the first time stays as it was.
    if (firstUserInteractionTimestamp == null) {
      firstUserInteractionTimestamp = latestUserInteractionTimestamp;
    }
  }

  public Calendar getFirstUserInteractionTimestamp() {
    return firstUserInteractionTimestamp;
  }

  public Calendar getLatestUserInteractionTimestamp() {
    return latestUserInteractionTimestamp;
  }

  public Calendar getScoreChangedTimestamp() {
    return scoreChangedTimestamp;
  }

  public void setScoreChangedTimestamp(Calendar scoreChangedTimestamp) {
    this.scoreChangedTimestamp = scoreChangedTimestamp;
  }

  public JSONObject toJsonObject() throws JSONException {
    JSONObject result = new JSONObject();

    // Unset timestamps are left out rather than written as null.
    if (firstUserInteractionTimestamp != null) {
      result.put("firstUserInteractionTimestamp", SqlDateUtils.getSQLDateTimeString(firstUserInteractionTimestamp));
    }
    if (latestUserInteractionTimestamp != null) {
      result.put("latestUserInteractionTimestamp", SqlDateUtils.getSQLDateTimeString(latestUserInteractionTimestamp));
    }
    if (completionTimestamp != null) {
      result.put("completionTimestamp", SqlDateUtils.getSQLDateTimeString(completionTimestamp));
    }
    if (scoreChangedTimestamp != null) {
      result.put("scoreChangedTimestamp", SqlDateUtils.getSQLDateTimeString(scoreChangedTimestamp));
    }
    return result;
  }

  /**
   * Returns null, after printing the stack trace, when serialisation fails.
   */
  public String toJson() {
    String result = null;
    try {
      result = toJsonObject().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  public void fromJsonObject(JSONObject jsonObject) throws JSONException {
    // Missing keys keep the current values, so reading into a fresh object leaves those timestamps
    // null.
    if (jsonObject.has("firstUserInteractionTimestamp")) {
      firstUserInteractionTimestamp = SqlDateUtils.getCalendarFromLocalDateTimeString(jsonObject.getString("firstUserInteractionTimestamp"));
    }
    if (jsonObject.has("latestUserInteractionTimestamp")) {
      latestUserInteractionTimestamp = SqlDateUtils.getCalendarFromLocalDateTimeString(jsonObject.getString("latestUserInteractionTimestamp"));
    }
    if (jsonObject.has("completionTimestamp")) {
      completionTimestamp = SqlDateUtils.getCalendarFromLocalDateTimeString(jsonObject.getString("completionTimestamp"));
    }
    if (jsonObject.has("scoreChangedTimestamp")) {
      scoreChangedTimestamp = SqlDateUtils.getCalendarFromLocalDateTimeString(jsonObject.getString("scoreChangedTimestamp"));
    }
  }
}
