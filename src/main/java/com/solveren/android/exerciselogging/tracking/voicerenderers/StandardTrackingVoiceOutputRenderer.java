/*
 * Speaks periodic workout updates whenever an interval trigger fires. Each trigger speaks one
 * item, rotating through distance and time, then pace or speed, then calories. Pace or speed is
 * skipped when its value is not valid, and calories are skipped when the calorie notification
 * setting is off. The rotation is held in lastSpokenItem, so one instance should serve one
 * workout's sequence of triggers. Pace and calorie speech go through their own renderers, while
 * distance and time are built here; all three share the same media player.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.settings.VoiceOutputSettings;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TextToSpeechUtils;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TtsTokenList;
import com.solveren.android.exerciselogging.tracking.voiceoutput.VoiceOutputRendererHelper;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

public class StandardTrackingVoiceOutputRenderer implements TimeOrDistanceIntervalTrigger.OnTriggeredListener {

    protected VoiceOutputRendererHelper helper;
    protected PaceVoiceOutputRenderer paceRenderer;
    protected CalorieVoiceOutputRenderer calorieRenderer;

    /**
     * The rotation state. It starts at NOTHING_SPOKEN_YET, so the first trigger always speaks
     * distance and time.
     */
    protected LastSpokenItems lastSpokenItem = LastSpokenItems.NOTHING_SPOKEN_YET;

    private Context context;
    private UserSettings settings;
    private VoiceOutputSettings voiceOutputSettings;

    protected enum LastSpokenItems {
        NOTHING_SPOKEN_YET,
        PACE_LAST_SPOKEN,
        DISTANCE_TIME_LAST_SPOKEN,
        CALORIE_LAST_SPOKEN}

    protected StandardTrackingVoiceOutputRenderer() {}

    public static StandardTrackingVoiceOutputRenderer create(Context context,
                                                             MediaSequencePlayer mediaSequencePlayer,
                                                             SpeedCalculator speedCalculator,
                                                             CalorieCalculator calculator) {
        StandardTrackingVoiceOutputRenderer renderer = new StandardTrackingVoiceOutputRenderer();
        renderer.init(context, mediaSequencePlayer, speedCalculator, calculator);
        return renderer;
    }

    protected void init(Context context, MediaSequencePlayer mediaSequencePlayer,
                        SpeedCalculator speedCalculator,
                        CalorieCalculator calculator) {
        this.context = context;
        settings = new UserSettings(context);
        voiceOutputSettings = new VoiceOutputSettings(context);

        helper = VoiceOutputRendererHelper.create(context, mediaSequencePlayer);
        paceRenderer = PaceVoiceOutputRenderer.create(context, mediaSequencePlayer, speedCalculator);
        calorieRenderer = CalorieVoiceOutputRenderer.create(context, mediaSequencePlayer, calculator);
    }

    @Override
    public void onTriggered(Exercise track) {
        speakAlternatingVoiceOutput(track);
    }

    /**
     * The calorie setting is read on every trigger, so changing it mid-workout takes effect on the
     * next item. With calories off and pace valid, the sequence is D, P, D, P. With pace invalid
     * and calories on, it is D, C, D, C. With both available, it is D, P, C, D.
     */
    public void speakAlternatingVoiceOutput(Exercise track) {
        boolean speakCaloriesSelected = voiceOutputSettings.getCalorieNotification();

        switch (lastSpokenItem) {
            case CALORIE_LAST_SPOKEN:
            case NOTHING_SPOKEN_YET:
                // The state is updated before speaking, so the rotation advances on every trigger.
                lastSpokenItem = LastSpokenItems.DISTANCE_TIME_LAST_SPOKEN;
                speakDistanceAndTime(track);
                break;
            case DISTANCE_TIME_LAST_SPOKEN:
                // Without a valid speed or pace, fall through to the next item.
                if (paceRenderer.isSpeedOrPaceValid()) {
                    lastSpokenItem = LastSpokenItems.PACE_LAST_SPOKEN;
                    paceRenderer.speakSpeedOrPace();
                    break;
                }
            case PACE_LAST_SPOKEN:
                if (speakCaloriesSelected) {
                    lastSpokenItem = LastSpokenItems.CALORIE_LAST_SPOKEN;
                    calorieRenderer.speakCalories();
                } else {
                    // With calories off, the rotation wraps straight back to distance and time.
                    lastSpokenItem = LastSpokenItems.DISTANCE_TIME_LAST_SPOKEN;
                    speakDistanceAndTime(track);
                }
                break;
            // This should never happen:
            default:
        }
    }

    protected void speakDistanceAndTime(Exercise track) {
        // Distance is only spoken for exercise types that work with distance tracking; time is
        // spoken for every type.
        if (settings.getExerciseType().doesWorkWithDistanceTracking()) {
            TtsTokenList distanceTokens = generateTokensForDistance(track);
            helper.convertToMediaSequenceAndPlay(distanceTokens);
        }
        // Time is spoken after the distance.
        TtsTokenList timeTokens = generateTokensForTime(track);
        helper.convertToMediaSequenceAndPlay(timeTokens);
    }

    protected TtsTokenList generateTokensForDistance(Exercise exercise) {
        TtsTokenList tokens = new TtsTokenList();
        // Uses the track's distance value with the user's unit preference; the converter chooses
        // the unit for speech.
        TextToSpeechUtils.appendDistanceWithUnit(context, tokens,
                DistanceConversionUtils.convertToUserFriendlyUnits(
                        exercise.getDistance(),
                        settings.isDisplayingImperialUnits()));
        return tokens;
    }

    protected TtsTokenList generateTokensForTime(Exercise exercise) {
        TtsTokenList tokens = new TtsTokenList();
        // The duration is the track's time spent exercising.
        TextToSpeechUtils.appendTokensForDuration(exercise.getTimeSpentExercising(), tokens);
        return tokens;
    }

}
