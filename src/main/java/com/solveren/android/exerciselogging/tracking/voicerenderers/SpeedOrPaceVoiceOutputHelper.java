/*
 * Builds the speech tokens for a speed given in km/h. Depending on the user's settings it phrases
 * the value either as a speed ("speed", a distance, "per hour") or as a pace ("pace", a duration,
 * "per mile" or "per kilometer"), in imperial or metric units. The unit and display flags are read
 * from UserSettings on every call. The conversion from speed to pace goes through getPaceForSpeed,
 * which both the validity check and token generation use.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TextToSpeechUtils;
import com.solveren.android.exerciselogging.tracking.voiceoutput.TtsTokenList;
import com.solveren.android.exerciselogging.tracking.voiceoutput.WordToken;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.SpeedConversionUtils;

public class SpeedOrPaceVoiceOutputHelper {

    protected UserSettings settings;
    private Context context;

    public SpeedOrPaceVoiceOutputHelper(Context context, UserSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Leaves context and settings null; any method here that reads settings needs the two-argument
     * constructor.
     */
    public SpeedOrPaceVoiceOutputHelper() {
    }

    /**
     * Validity is always judged on the unrounded pace, even when speed rather than pace is being
     * displayed.
     */
    public boolean isSpeedOrPaceValid(float speedInKmH) {
        boolean isValid = true;
        SpeedConversionUtils.Pace pace = getPaceForSpeed( speedInKmH, false);
        // No pace, or a minutes field of 59 or more, counts as invalid, which filters out very
        // slow or stationary speeds.
        if (pace == null || pace.minutes >= 59.0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * roundForPace is passed through to the pace conversion and has no effect when speed is
     * displayed.
     */
    public TtsTokenList generateTokensForSpeedOrPace(float speedInKmH, boolean roundForPace) {
        TtsTokenList tokens = new TtsTokenList();
        boolean useImperialUnits = settings.isDisplayingImperialUnits();
        boolean isDisplayingPace = settings.isDisplayingPace();
        if (isDisplayingPace) {
            SpeedConversionUtils.Pace currentPace = getPaceForSpeed(speedInKmH, roundForPace);
            appendTokensForPace(tokens, currentPace, useImperialUnits);
        } else {
            appendTokensForSpeed(tokens, speedInKmH, useImperialUnits);
        }
        return tokens;
    }

    /**
     * Protected so that subclasses can override it; both the validity check and token generation
     * obtain their pace here.
     */
    protected SpeedConversionUtils.Pace getPaceForSpeed(double speedInKmH, boolean roundForPace) {
        boolean useImperialUnits = settings.isDisplayingImperialUnits();
        SpeedConversionUtils.Pace pace = SpeedConversionUtils.convertSpeedInKmHToPace(speedInKmH, useImperialUnits, roundForPace);
        return pace;
    }

    private void appendTokensForSpeed(TtsTokenList tokens, float targetSpeedInKmH, boolean useImperialUnits) {
        // Multiplying by 1000 turns km/h into metres per hour, so 12 km/h becomes 12000. The
        // distance converter then phrases it as the distance covered in one hour.
        DistanceConversionUtils.DistanceWithUnit distanceWithUnit = DistanceConversionUtils.convertToUserFriendlyUnits(
                1000.0F * targetSpeedInKmH,
                useImperialUnits);
        tokens.append(new WordToken("speed"));
        TextToSpeechUtils.appendDistanceWithUnit(context, tokens, distanceWithUnit);
        tokens.append(new WordToken("per hour"));
    }

    private void appendTokensForPace(TtsTokenList tokens, SpeedConversionUtils.Pace pace,
                                             boolean useImperialUnits) {
        // A null pace appends nothing, which leaves the caller with an empty token list.
        if (pace != null) {
            tokens.append(new WordToken("pace"));
            TextToSpeechUtils.appendTokensForDuration(pace.getPaceTimeInMillisecs(), tokens);
            if (useImperialUnits) {
                tokens.append(new WordToken("permile"));
            } else {
                tokens.append(new WordToken("perkilometer"));
            }
        }
    }

}
