package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.NumberToken;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TtsTokenList;
import com.solveren.android.exerciselogging.tracking.voiceoutput.VoiceOutputRendererHelper;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Speaks the last seconds of a countdown, from 3 down to 1.
 */
public class CountdownVoiceOutputRenderer {

    private static final int COUNDOWN_MAX = 3;

    // we may attempt to speak the same number more than once (since calls to this object do not
    // necessarily directly correspond to seconds) so we track the last number we spoke to
    // make sure we don't repeat it.
    private int lastSpoken = -1;

    protected UserSettings settings;
    protected VoiceOutputRendererHelper rendererHelper;

    public CountdownVoiceOutputRenderer(Context context, MediaSequencePlayer mediaSequencePlayer) {
        settings = new UserSettings(context);
        rendererHelper = VoiceOutputRendererHelper.create(context, mediaSequencePlayer);
    }

    CountdownVoiceOutputRenderer(UserSettings settings, VoiceOutputRendererHelper rendererHelper) {
        this.settings = settings;
        this.rendererHelper = rendererHelper;
    }


    /**
     * Speaks only for values from 1 to COUNDOWN_MAX, and never the same value twice in a row, so 0
     * and negative values stay silent. lastSpoken changes only when something is actually played.
     */
    public void maybeSpeakCount(int secondsRemaining) {
        DebugUtils.debugVLog(3, "CountdownVoiceOutputRenderer", "Called to speak countdown.");
        if (secondsRemaining <= COUNDOWN_MAX && secondsRemaining > 0 &&
            lastSpoken != secondsRemaining &&
            settings.isVoiceOutputEnabled()) {

            TtsTokenList tokens = new TtsTokenList();
            tokens.append(new NumberToken(secondsRemaining));
            rendererHelper.convertToMediaSequenceAndPlay(tokens);
            lastSpoken = secondsRemaining;
        }
    }

}
