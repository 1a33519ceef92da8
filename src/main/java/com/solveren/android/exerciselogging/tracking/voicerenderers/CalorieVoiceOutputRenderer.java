/*
 * Turns the calorie count from a CalorieCalculator into speech, as the phrase "calories burnt"
 * followed by a whole number. Instances come from create, which runs init to build the playback
 * helper and settings. generateTokensForCalories is static so other renderers, such as the record
 * announcer, can reuse the same phrasing without an instance.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.NumberToken;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TtsTokenList;
import com.solveren.android.exerciselogging.tracking.voiceoutput.VoiceOutputRendererHelper;
import com.solveren.android.exerciselogging.tracking.voiceoutput.WordToken;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;

public class CalorieVoiceOutputRenderer {

    protected VoiceOutputRendererHelper helper;
    protected UserSettings settings = null;
    protected CalorieCalculator calculator;

    /**
     * Protected so that instances are built through create, which runs init; the fields stay null
     * until init is called.
     */
    protected CalorieVoiceOutputRenderer() {}

    public static CalorieVoiceOutputRenderer create(Context context, MediaSequencePlayer mediaSequencePlayer,
                                                    CalorieCalculator calculator) {
        CalorieVoiceOutputRenderer renderer = new CalorieVoiceOutputRenderer();
        renderer.init(context, mediaSequencePlayer, calculator);
        return renderer;
    }

    protected void init(Context context, MediaSequencePlayer mediaSequencePlayer, CalorieCalculator calculator) {
        helper = VoiceOutputRendererHelper.create(context, mediaSequencePlayer);
        this.calculator = calculator;
        settings = new UserSettings(context);
    }

    public boolean isCaloriesValid() {
        double calories = calculator.getCalories();
        // NaN and zero or negative totals are rejected. The result is a separate query:
        // speakCalories does not call it, so callers decide whether to speak.
        return !Double.isNaN(calories) && (calories > 0.0);
    }

    public boolean speakCalories()  {
        boolean didSpeak = false;
        // Reads the calculator's current total at the moment of the call.
        TtsTokenList tokens = generateTokensForCalories( calculator.getCalories() );
        if ( tokens != null) {
            helper.convertToMediaSequenceAndPlay( tokens );
            didSpeak = true;
        }
        return didSpeak;
    }

    public static TtsTokenList generateTokensForCalories(double calories) {
        // we want to speak whole calories
        int truncatedCalories = (int) Math.round(calories);
        TtsTokenList tokens = new TtsTokenList();
        tokens.append(new WordToken("calories burnt"));
        tokens.append(new NumberToken(truncatedCalories));
        return tokens;
    }

}
