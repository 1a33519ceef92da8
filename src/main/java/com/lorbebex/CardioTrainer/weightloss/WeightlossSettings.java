/*
 * Keeps the weight loss program in a private preference file: goal, duration, start time and
 * weight, a program UUID, a changed flag and a last-reminder timestamp. A program counts as
 * running only while a start time is stored. End time, target weight and weekly rate are computed
 * from the stored values on each call. Local edits set the changed flag, while
 * bindToDownloadedProgram writes server data and then clears the flag.
 */
package com.lorbebex.CardioTrainer.weightloss;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.solveren.android.exerciselogging.scheduler.WorkoutSchedule;
import com.solveren.android.exerciselogging.scheduler.WorkoutScheduleCache;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.common.utils.SystemTime;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.weightloss.upload.WeightlossProgramForUpload;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.common.unitConversion.WeightConversionUtils;

import java.util.Calendar;
import java.util.UUID;

@SuppressWarnings("PMD.TooManyMethods")
public class WeightlossSettings {
    private static String SETTINGS_FILE_NAME = "WeightlossSettings";

    private static String KEY_WEIGHT_LOSS_GOAL_IN_KG = "key_weight_loss_goal_in_kg";
    private static String KEY_WEIGHT_LOSS_PROGRAM_DURATION_IN_WEEKS = "key_weight_loss_program_in_weeks";
    private static String KEY_WEIGHT_LOSS_PROGRAM_START_TIME = "key_weight_loss_program_start_time";
    private static String KEY_WEIGHT_LOSS_PROGRAM_START_WEIGHT = "key_weight_loss_program_start_weight";

    private static final String KEY_PROGRAM_NEW_OR_CHANGED = "KEY_PROGRAM_NEW_OR_CHANGED";
    private static final String KEY_PROGRAM_UUID = "KEY_PROGRAM_UUID";

    private static final String KEY_WEIGHT_LOSS_PROGRAM_LAST_REMINDER_TIMESTAMP = "key_weight_loss_program_last_reminder_timestamp";

    private static final float DEFAULT_WEIGHT_LOSS_GOAL_FOR_IMPERIAL_IN_KG = 2.27f;
    private static final float DEFAULT_WEIGHT_LOSS_GOAL_FOR_METRIC_IN_KG = 3.0f;

    private static final int DEFAULT_WEIGHT_LOSS_PROGRAM_DURATION_IN_WEEKS = 10;

    public static final int DEFAULT_WEIGHT_IN_KG = 80; // Default start weight, not a weight loss goal

    private PreferenceFileHelper helper;

    private Context appContext;

    protected SystemTime systemTime;

    public WeightlossSettings(Context context) {
        appContext = context.getApplicationContext();
        helper = new PreferenceFileHelper(appContext, getWeightLossPreferencesFileName());
        systemTime = new SystemTime();
    }

    /**
     * This constructor leaves helper, appContext and systemTime null, so a subclass must supply
     * them before any accessor is used.
     */
    protected WeightlossSettings() {
        super();
    }

    // WorkoutSchedule

    public WorkoutSchedule getWorkoutSchedule() {
        return WorkoutScheduleCache.getCachedWorkoutSchedule(appContext);
    }

    //Weight loss goal and program duration

    public void setWeightLossGoalInKgAndDurationInWeeks(float weightLossGoalInKg, float programDurationInWeeks) {
        // Both setters called here mark the program as changed.
        setWeightLossGoalInKg(weightLossGoalInKg);
        setWeightLossProgramDurationInWeeks(programDurationInWeeks, false);
    }

    public float getWeightLossGoalInKg() {
        // A stored goal takes priority. Without one, every weight unit other than kilograms gets
        // the imperial default.
        if (helper.hasKey(KEY_WEIGHT_LOSS_GOAL_IN_KG)) {
            return helper.getFloat(KEY_WEIGHT_LOSS_GOAL_IN_KG, 0);
        } else {
            WeightConversionUtils.UnitType weightUnit = new UserSettings(appContext)
                    .weightUnit();
            return (weightUnit != WeightConversionUtils.UnitType.KILOGRAMS) ?
                    DEFAULT_WEIGHT_LOSS_GOAL_FOR_IMPERIAL_IN_KG
                    : DEFAULT_WEIGHT_LOSS_GOAL_FOR_METRIC_IN_KG;
        }
    }

    private void setWeightLossGoalInKg(float weightLossGoalInKg) {
        helper.setFloat(KEY_WEIGHT_LOSS_GOAL_IN_KG, weightLossGoalInKg);
        setProgramChanged(true);
    }

    public float getWeightLossProgramDurationInWeeks() {
        return helper.getFloat(KEY_WEIGHT_LOSS_PROGRAM_DURATION_IN_WEEKS, DEFAULT_WEIGHT_LOSS_PROGRAM_DURATION_IN_WEEKS);
    }

    private void setWeightLossProgramDurationInWeeks(float weightLossProgramDurationInWeeks, boolean isBindingToProgram) {
        helper.setFloat(KEY_WEIGHT_LOSS_PROGRAM_DURATION_IN_WEEKS, weightLossProgramDurationInWeeks);
        // Writes made while binding to a server program leave the changed flag alone; local edits
        // set it.
        if (!isBindingToProgram) {
            setProgramChanged(true);
        }
    }

    //Program running state

    public boolean isWeightLossProgramInProgress() {
        // -1 is the value returned when no start time is stored, meaning no program.
        return helper.getLong(KEY_WEIGHT_LOSS_PROGRAM_START_TIME, -1) != -1;
    }

    public boolean isWeightLossAvailableAndInProgress() {
        return isWeightLossProgramInProgress();
    }

    public long getStartTime() {
        return helper.getLong(KEY_WEIGHT_LOSS_PROGRAM_START_TIME, -1);
    }

    private void setStartTime(long startTime) {
        helper.setLong(KEY_WEIGHT_LOSS_PROGRAM_START_TIME, startTime);
    }

    public long getEndTime() {
        long startTime = getStartTime();
        // The duration is cast to long before it is multiplied, so fractional weeks are dropped.
        // For example, 2.5 weeks gives an end time of start plus 2 weeks.
        return startTime < 0 ? -1 : (long) getWeightLossProgramDurationInWeeks() * DateUtils.WEEK_IN_MILLIS + startTime;
    }

    public int getDayOfWeekWhenProgramStarted() {
        return TimeUtils.getCalendarForTime(getStartTime()).get(Calendar.DAY_OF_WEEK);
    }

    public float getStartWeight() {
        // Falls back to 80 kg when no start weight is stored.
        return helper.getFloat(KEY_WEIGHT_LOSS_PROGRAM_START_WEIGHT,
                DEFAULT_WEIGHT_IN_KG);
    }

    private void setStartWeightInKg(float weightInKg) {
        helper.setFloat(KEY_WEIGHT_LOSS_PROGRAM_START_WEIGHT, weightInKg);
    }

    public void updateStartWeightInKgForCurrentProgram(float newStartWeightInKg) {
        // Example: start weight 90 and goal 5 over 10 weeks give a target of 85 and a rate of 0.5
        // per week. A new start weight of 92 gives 7 kg to lose and 7 / 0.5 = 14 weeks. A new
        // start weight of 85.2 gives 0.4 weeks, which is raised to the floor of 1.
        float newWeightToLose = newStartWeightInKg - getTargetWeightInKg();
        // Keep the current weekly rate and derive a new program duration from it
        float weightLossRate = getWeightLossRatePerWeekInKg();
        float newProgramDuration = Math.max(newWeightToLose / weightLossRate, 1);

        // This must run after the target and rate are read above, because getTargetWeightInKg
        // depends on the stored start weight.
        setStartWeightInKg(newStartWeightInKg);
        setWeightLossGoalInKgAndDurationInWeeks(newWeightToLose, newProgramDuration);
    }

    public void startWeightLossProgram(float startWeight) {
        helper.setLong(KEY_WEIGHT_LOSS_PROGRAM_START_TIME, systemTime.currentTimeMillis());
        helper.setFloat(KEY_WEIGHT_LOSS_PROGRAM_START_WEIGHT, startWeight);

        // Each new program gets a fresh UUID and is marked as changed.
        setNewRandomUuid();
        setProgramChanged(true);
    }

    public void clearWeightLossProgram() {
        // Only the start time and start weight are removed. Afterwards
        // isWeightLossProgramInProgress returns false and getStartWeight falls back to 80, while
        // the goal, duration, UUID and changed flag stay stored.
        helper.removeKey(KEY_WEIGHT_LOSS_PROGRAM_START_TIME);
        helper.removeKey(KEY_WEIGHT_LOSS_PROGRAM_START_WEIGHT);
    }

    // Last Weight Loss Progress Reminder

    public long getLastReminderTimestamp() {
        return helper.getLong(KEY_WEIGHT_LOSS_PROGRAM_LAST_REMINDER_TIMESTAMP, -1);
    }

    public SharedPreferences getWeightLossPreferences() {
        // Opens the preference file under the same name that was given to the helper in the
        // constructor.
        return appContext.getSharedPreferences(getWeightLossPreferencesFileName(), Context.MODE_PRIVATE);
    }

    protected String getString(int i) {
        return appContext.getString(i);
    }

    public String getWeightLossPreferencesFileName() {
        return SETTINGS_FILE_NAME;
    }

    // Program new or changed
    public boolean hasProgramChanged() {
        // Defaults to true, so a flag that was never written counts as changed.
        return helper.getBoolean(KEY_PROGRAM_NEW_OR_CHANGED, true);
    }

    public void setProgramChanged(boolean changed) {
        helper.setBoolean(KEY_PROGRAM_NEW_OR_CHANGED, changed);
    }

    // UUID

    public UUID getUuid() {
        // The UUID is created and saved on the first read, so later reads return the same value.
        String uuidString = helper.getString(KEY_PROGRAM_UUID, null);
        if (uuidString == null) {
            uuidString = setNewRandomUuid();
        }
        return UUID.fromString(uuidString);
    }

    private String setNewRandomUuid() {
        String uuidString = UUID.randomUUID().toString();
        setUuid(uuidString);
        return uuidString;
    }

    private String setUuid(String uuidString) {
        helper.setString(KEY_PROGRAM_UUID, uuidString);
        return uuidString;
    }
    
    /**
     * The server's UUID and start time replace local ones. setWeightLossGoalInKg still raises the
     * changed flag, so the flag is cleared after binding.
     */
    public void bindToDownloadedProgram(WeightlossProgramForUpload program) {
        setUuid(program.uuid);
        setStartTime(program.startTime);
        setStartWeightInKg(program.startWeightInKg);
        setWeightLossProgramDurationInWeeks(program.programDurationInWeeks, true); // data comes from the server, so the duration itself does not mark the program as changed
        setWeightLossGoalInKg(program.weightLossGoalInKg);
        setProgramChanged(false);
    }

    public float getTargetWeightInKg() {
        // Example: start weight 90 minus a goal of 5 gives a target of 85.
        return getStartWeight() - getWeightLossGoalInKg();
    }

    public float getWeightLossRatePerWeekInKg() {
        float programDurationInWeeks = getWeightLossProgramDurationInWeeks();
        // A duration of zero returns 0 instead of dividing. Otherwise, for example, a goal of 5
        // over 10 weeks gives 0.5 per week.
        return programDurationInWeeks != 0 ? getWeightLossGoalInKg() / programDurationInWeeks : 0;
    }
}
