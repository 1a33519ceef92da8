/*
 * Speaks the workout lifecycle events (start, pause, resume and end) as fixed phrases, but only
 * when voice output is enabled in the user settings. Each event goes through the helper's
 * stop-all-then-play call, so a state change cuts off any speech still in progress instead of
 * waiting behind it.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.VoiceOutputRendererHelper;

public class DefaultWorkoutStateVoiceOutputRenderer implements WorkoutStateVoiceOutputRenderer {

    protected UserSettings settings;
    protected VoiceOutputRendererHelper rendererHelper;

    public DefaultWorkoutStateVoiceOutputRenderer(Context context,
            MediaSequencePlayer mediaSequencePlayer) {
        settings = new UserSettings(context);
        rendererHelper = VoiceOutputRendererHelper.create(context, mediaSequencePlayer);
    }

    @Override
    public void speakStartWorkout() {
        maybeStopAllOutputAndPlayWordToken("workout started");
    }

    @Override
    public void speakPauseWorkout() {
        maybeStopAllOutputAndPlayWordToken("workout paused");
    }

    @Override
    public void speakResumeWorkout() {
        maybeStopAllOutputAndPlayWordToken("workout resumed");
    }

    @Override
    public void speakEndWorkout() {
        maybeStopAllOutputAndPlayWordToken("workout complete");
    }

    /**
     * The voice setting is read on every call, so turning voice output off takes effect from the
     * next event without rebuilding the renderer.
     */
    protected void maybeStopAllOutputAndPlayWordToken(String word) {
        if (settings.isVoiceOutputEnabled()) {
            rendererHelper.stopAllOutputAndPlayWordToken(word);
        }
    }


}
