/*
 * Speaks the current speed or pace reported by a SpeedCalculator. It does not format anything
 * itself: SpeedOrPaceVoiceOutputHelper decides from the user settings whether to phrase the value
 * as speed or as pace, and VoiceOutputRendererHelper plays the result. Instances come from create,
 * which runs init to build both helpers. The validity check and the speaking step each read the
 * calculator separately, so the value may change between the two calls.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TtsTokenList;
import com.solveren.android.exerciselogging.tracking.voiceoutput.VoiceOutputRendererHelper;

public class PaceVoiceOutputRenderer {

    protected VoiceOutputRendererHelper helper;
    protected SpeedOrPaceVoiceOutputHelper speedOrPaceVoiceOutputHelper;
    protected SpeedCalculator calculator;

    public static PaceVoiceOutputRenderer create(Context context,
            MediaSequencePlayer mediaSequencePlayer,
            SpeedCalculator speedCalculator) {
        PaceVoiceOutputRenderer renderer = new PaceVoiceOutputRenderer();
        renderer.init( context, mediaSequencePlayer, speedCalculator);
        return renderer;
    }

    /**
     * Protected so construction goes through create; the fields stay null until init runs.
     */
    protected PaceVoiceOutputRenderer() {}

    protected void init(Context context, MediaSequencePlayer mediaSequencePlayer,
                        SpeedCalculator speedCalculator) {
        helper = VoiceOutputRendererHelper.create(context, mediaSequencePlayer);
        speedOrPaceVoiceOutputHelper = new SpeedOrPaceVoiceOutputHelper(context, new UserSettings(context));
        calculator = speedCalculator;
    }

    protected float getCurrentSpeed() {
        // The calculator's double is narrowed to float because the helper takes float speeds in
        // km/h.
        return (float) calculator.getSpeed();
    }

    public boolean isSpeedOrPaceValid() {
        return speedOrPaceVoiceOutputHelper.isSpeedOrPaceValid(getCurrentSpeed());
    }

    public boolean speakSpeedOrPace()  {
        boolean didSpeak = false;
        // The pace is spoken without rounding to ten seconds.
        TtsTokenList tokens = speedOrPaceVoiceOutputHelper.generateTokensForSpeedOrPace(getCurrentSpeed(), false);
        // The token list is empty when pace display is on and no pace can be computed; in that
        // case nothing is played and false is returned.
        if (tokens.size() > 0) {
            helper.convertToMediaSequenceAndPlay( tokens );
            didSpeak = true;
        }
        return didSpeak;
    }

}
