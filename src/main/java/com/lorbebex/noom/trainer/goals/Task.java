/*
 * Base for every task kind. It holds a score, time, identifier, prompt URI, extra-task flag,
 * generation source, interaction stats and named sets of content strings, and writes and reads
 * them as JSON. Subclasses supply the type and the point maximum, and they extend toJsonObject and
 * fromJsonObject by calling the base version first. Setting a score goes through TaskStats, which
 * compares the new value with the old one before the field changes.
 */
package com.lorbebex.noom.trainer.goals;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.noom.trainer.goals.generation.TaskGenerationFlags;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Task {
  /**
   * isDone(float) compares with a strict greater-than, so a score of exactly 0.8 is not done.
   */
  public static final float DONE_SCORE_THRESHOLD = 0.8f;


  public enum TaskType {
    WEIGH_IN,
    LOG_MEAL,
    DO_EXERCISE,
    READ_ARTICLE,
    SCHEDULE_EXERCISE,
    WEB,
    LOCKED,
    GET_NOOM_GOAL,
    STEPS,
    SETUP_PROFILE,
    SETUP_WEIGHT_LOSS_PLAN,
    LOG_MULTI_MEAL,
    WHY_DIET_MATTERS,
    CONNECT_TO_GOOGLE_FIT,
    WEEKLY_EXERCISE,
    LOG_BLOOD_GLUCOSE,
    LOG_BLOOD_PRESSURE,
    COACH_INTRODUCTION,
    COACH_CUSTOM,

    UNKNOWN; // If something is not found it will be listed as unknown


    /**
     * Matching is exact and case-sensitive, so "STEPS" gives STEPS while "steps" or any unlisted
     * name gives UNKNOWN.
     */
    public static TaskType getTaskType(String typeString) {
      TaskType type;
      try {
        type = TaskType.valueOf(typeString);
      } catch (IllegalArgumentException e) {
        type = TaskType.UNKNOWN;
      }
      return type;
    }
  }

  private UUID uuid;
  private float score = 0f;
  private boolean isExtraTask = false;
  private String promptUri = null;
  private boolean wasPromptWebTaskShown = false;

  /**
   * New tasks take the configured source; fromJsonObject overwrites it and uses UNKNOWN when the
   * key is absent.
   */
  private GenerationSource generationSource = TaskGenerationFlags.TASK_GENERATION_SOURCE.value();
  private Calendar time = Calendar.getInstance();
  private final TaskStats taskStats = new TaskStats();
  /**
   * Each name maps to a LinkedHashSet, which keeps first-insertion order and stores a repeated
   * value only once.
   */
  protected Map<String, Set<String>> contentData = new LinkedHashMap<>();

  public abstract TaskType getType();

  public void setExtraTask(boolean isExtraTask) {
    this.isExtraTask = isExtraTask;
  }

  public boolean isExtraTask() {
    return isExtraTask;
  }

  public Calendar getTime() {
    return time;
  }

  public void setTime(Calendar time) {
    this.time = time;
  }

  public UUID getUuid() {
    return uuid;
  }

  public void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  public float getScore() {
    return score;
  }

  public void setScore(float score) {
    // Must run before the assignment, because TaskStats reads getScore() as the old value to
    // detect a change and a crossing into done.
    taskStats.maybeUpdateTimestampsOnScoreChange(this, score);
    this.score = score;
  }

  public int getNoomPoints() {
    // Rounds to the nearest whole point: a score of 0.5 with a maximum of 15 gives 7.5, which
    // rounds to 8.
    return Math.round(score * getMaxNoomPoints());
  }

  public boolean hasPromptUri() {
    return promptUri != null;
  }

  public void setPromptUri(String promptUri) {
    this.promptUri = promptUri;
  }

  public String getPromptUri() {
    return promptUri;
  }

  public boolean wasPromptWebTaskShown() {
    // Reports shown only while a prompt URI exists, even if the flag was set earlier.
    return promptUri != null && wasPromptWebTaskShown;
  }

  public void setPromptWebTaskShown() {
    this.wasPromptWebTaskShown = true;
  }

  public boolean isDone() {
    return isDone(getScore());
  }

  public boolean isDone(float score) {
    return score > DONE_SCORE_THRESHOLD;
  }

  public boolean hasScoreChanged(float score1) {
    // Differences of 0.0001 or less count as unchanged, so 0.8 against 0.80005 is no change.
    return Math.abs(this.score - score1) > 0.0001;
  }

  public abstract int getMaxNoomPoints();

  public String getContentId() {
    return getType().name();
  }

  public TaskStats getTaskStats() {
    return taskStats;
  }

  /**
   * This will never return null
   */
  public Set<String> getContentData(String contentName) {
    if (contentData.containsKey(contentName)) {
      // Callers get a view they cannot modify; new values go in through addContentData.
      return Collections.unmodifiableSet(contentData.get(contentName));
    } else {
      return Collections.emptySet();
    }
  }

  public String getContentDataValue(String contentName) {
    Set<String> contentDataStrings = getContentData(contentName);
    // Gives the earliest added value under the name, or null when there is none.
    return contentDataStrings.isEmpty() ? null : contentDataStrings.iterator().next();
  }

  public void removeContentData() {
    contentData.clear();
  }

  public void addContentData(String contentName, String contentValue) {
    if (!contentData.containsKey(contentName)) {
      contentData.put(contentName, new LinkedHashSet<String>());
    }
    contentData.get(contentName).add(contentValue);
  }

  public void addContentData(Map<String, Set<String>> contentDataMap) {
    // Inside this loop contentData is the map entry, not the field; the two-argument
    // addContentData still writes to the field.
    for (Map.Entry<String, Set<String>> contentData : contentDataMap.entrySet()) {
      String key = contentData.getKey();
      for (String value : contentData.getValue()) {
        addContentData(key, value);
      }
    }
  }

  public void replaceContentData(Task other) {
    removeContentData();
    addContentData(other.contentData);
  }

  public JSONObject toJsonObject() throws JSONException {
    JSONObject result = new JSONObject();

    // Key names such as goalStats and wasPromptWebGoalShown differ from the field names, and
    // fromJsonObject reads the same keys, so both sides must change together.
    result.put("_type", getType().name());
    result.put("score", score);
    result.put("time", SqlDateUtils.getSQLDateTimeString(getTime()));
    result.put("uuid", uuid);
    result.put("goalStats", taskStats.toJsonObject());
    // Omitted when UNKNOWN; reading a missing key gives UNKNOWN again, so the value survives a
    // round trip.
    if (generationSource != GenerationSource.UNKNOWN) {
      result.put("generationSource", generationSource.name());
    }
    // Written only when true; on reading, a missing key leaves the default false.
    if (isExtraTask()) {
      result.put("isExtraTask", true);
    }
    if (getPromptUri() != null) {
      result.put("promptUri", promptUri);
      result.put("wasPromptWebGoalShown", wasPromptWebTaskShown);
    }
    result.put("contentData", getContentDataJSON());
    return result;
  }

  public JSONObject getContentDataJSON() throws JSONException {
    JSONObject contentDataJSON = new JSONObject();
    for (Map.Entry<String, Set<String>> contentDataPair : contentData.entrySet()) {
      JSONArray valuesArray = new JSONArray();
      for (String value : contentDataPair.getValue()) {
        valuesArray.put(value);
      }
      contentDataJSON.put(contentDataPair.getKey(), valuesArray);
    }
    return contentDataJSON;
  }

  public String toJson() {
    String result = null;
    // Returns null, after printing the stack trace, when serialisation throws.
    try {
      result = toJsonObject().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  public void fromJsonObject(JSONObject jsonObject) throws JSONException {
    // Keys absent from the JSON leave the current field values unchanged, except generationSource,
    // which resets to UNKNOWN.
    if (jsonObject.has("score")) {
      score = 0f;
      Object scoreObj = jsonObject.get("score");
      if (scoreObj instanceof Number) {
        score = ((Number)scoreObj).floatValue();
      } else if (scoreObj instanceof String) {
        // A text score keeps only digits, dots and minus signs before parsing, so "0.9 pts"
        // becomes 0.9; text with nothing left, or a value that is neither number nor text, gives
        // 0.
        String scoreString = jsonObject.getString("score").replaceAll("[^0-9.-]", "");
        if (scoreString.length() > 0) {
          score = Float.parseFloat(scoreString);
        }
      }
    }
    if (jsonObject.has("time")) {
      time = SqlDateUtils.getLocalDateFromString(jsonObject.getString("time"));
    }
    if (jsonObject.has("uuid")) {
      uuid = UUID.fromString(jsonObject.getString("uuid"));
    }
    if (jsonObject.has("isExtraTask")) {
      isExtraTask = jsonObject.getBoolean("isExtraTask");
    }
    if (jsonObject.has("promptUri")) {
      promptUri = jsonObject.getString("promptUri");
      // The shown flag is read only together with a prompt URI, matching how toJsonObject writes
      // it.
      if (jsonObject.has("wasPromptWebGoalShown")) {
        wasPromptWebTaskShown = jsonObject.getBoolean("wasPromptWebGoalShown");
      }
    }
    if (jsonObject.has("contentData")) {
      // A present contentData key replaces the whole map rather than merging into it.
      contentData = new LinkedHashMap<>();
      JSONObject contentDataJSON = jsonObject.getJSONObject("contentData");
      Iterator<String> keys = contentDataJSON.keys();
      while(keys.hasNext()) {
        String key = keys.next();
        JSONArray currentResultValuesArray = contentDataJSON.getJSONArray(key);
        for (int i = 0; i < currentResultValuesArray.length(); i++) {
          addContentData(key, currentResultValuesArray.getString(i));
        }
      }
    }
    if (jsonObject.has("goalStats")) {
      taskStats.fromJsonObject(jsonObject.getJSONObject("goalStats"));
    }
    if (jsonObject.has("generationSource")) {
      String generationSourceString = jsonObject.getString("generationSource");
      generationSource = GenerationSource.getGenerationSource(generationSourceString);
    } else {
      generationSource = GenerationSource.UNKNOWN;
    }
  }

  public enum GenerationSource {
    NOOM_TRAINER_SERVER,
    NOOM_TRAINER_CONSOLE,
    NOOM_ANDROID_CLIENT,
    UNSET,
    UNKNOWN;

    public static GenerationSource getGenerationSource(String generationSourceString) {
      GenerationSource generationSource;
      try {
        generationSource = GenerationSource.valueOf(generationSourceString);
      } catch (IllegalArgumentException e) {
        generationSource = UNKNOWN;
      }
      return generationSource;
    }
  }
}
