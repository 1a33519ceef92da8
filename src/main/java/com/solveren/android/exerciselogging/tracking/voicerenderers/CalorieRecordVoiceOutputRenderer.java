/*
 * Announces a new calorie record by voice when a finished workout burned more calories than any
 * workout stored in the exercise history. maybeSpeakNewRecord checks three things before speaking:
 * that the rounded calories are non-zero, that voice output is on, and that the value beats the
 * record. isNewCalorieRecord finds the record by scanning the whole history through
 * getCurrentCalorieRecord. The spoken phrase is "new record" followed by the calorie tokens built
 * by CalorieVoiceOutputRenderer, played through the shared renderer helper.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.exercise.IPersistentExerciseHistory;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TtsTokenList;
import com.solveren.android.exerciselogging.tracking.voiceoutput.VoiceOutputRendererHelper;
import com.solveren.android.exerciselogging.tracking.voiceoutput.WordToken;
import com.lorbebex.common.android.utils.DebugUtils;

public class CalorieRecordVoiceOutputRenderer  {

    protected UserSettings settings;
    protected VoiceOutputRendererHelper rendererHelper;
    protected Context context;

    public CalorieRecordVoiceOutputRenderer(Context context, MediaSequencePlayer mediaSequencePlayer) {
        this.context = context;
        settings = new UserSettings(context);
        rendererHelper = VoiceOutputRendererHelper.create(context, mediaSequencePlayer);
    }

    CalorieRecordVoiceOutputRenderer(UserSettings settings, VoiceOutputRendererHelper rendererHelper) {
        this.settings = settings;
        this.rendererHelper = rendererHelper;
    }

    /**
     * Protected so a subclass can supply a different history source; the record scan reads only
     * through this method.
     */
    protected IPersistentExerciseHistory getExerciseHistoryManager() {
        return ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
    }

    public void maybeSpeakNewRecord(Exercise completedTrack) {
        DebugUtils.debugVLog(3, "CalorieRecordVoiceOutputRenderer", "Called to speak record.");
        double calories = completedTrack.getExerciseInfo().getCalories();
        // The checks short-circuit in order. A track whose calories round to 0 (below 0.5) is
        // never announced, and the history scan runs only when voice output is enabled.
        if ( Math.round(calories) != 0 &&
                settings.isVoiceOutputEnabled() &&
                isNewCalorieRecord(calories) ) {
            TtsTokenList tokens = new TtsTokenList();
            tokens.append(new WordToken("new record"));
            TtsTokenList calorieTokens = CalorieVoiceOutputRenderer.generateTokensForCalories(calories);
            tokens.append(calorieTokens);
            rendererHelper.convertToMediaSequenceAndPlay( tokens );
        }
    }

    /**
     * Strictly greater, so tying the record does not count. For example, with a stored best of
     * 120.4, a value of 120.4 returns false and 121.0 returns true.
     */
    public boolean isNewCalorieRecord(double newRecordCalories) {
        DebugUtils.debugVLog(3, "CalorieRecordVoiceOutputRenderer", "Current calories: " + newRecordCalories);
        double previousRecordCalories = getCurrentCalorieRecord();
        DebugUtils.debugVLog(3, "CalorieRecordVoiceOutputRenderer", "Previous record calories: " + previousRecordCalories);
        return newRecordCalories > previousRecordCalories;
    }

    private double getCurrentCalorieRecord() {
        // Starting at 0.0 means an empty history gives a record of 0, so any positive calorie
        // value counts as new.
        double mostCalories = 0.0;
        IPersistentExerciseHistory exerciseHistoryManager = getExerciseHistoryManager();
        int numWorkouts = exerciseHistoryManager.getNumberOfTracks();
        for (int i = 0; i < numWorkouts; i++) {
            try {
                ExerciseInfo exerciseInfo = exerciseHistoryManager.getExerciseInfo(i);
                mostCalories = Math.max(mostCalories, exerciseInfo.getCalories());
            } catch (ExerciseNotFoundException e) {
                e.printStackTrace();
                DebugUtils.assertError();
            }
        }
        return mostCalories;
    }

}
