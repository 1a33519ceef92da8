/*
 * Checks the clip sequences the voice output builds, with Robolectric's MediaPlayer shadow in
 * place of real playback. A MediaSequencePlayer receives the MediaSequences the standard tracking
 * renderer queues, and TextToSpeech converts token lists of numbers and words into sequences of
 * ResourceMediaEntry clips. clips flattens a sequence into its raw resource ids so it can be
 * compared with an expected list, and spoken does that for a single number, passing on null when
 * TextToSpeech builds no sequence.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solveren.android.exerciselogging.exercise.ExerciseManualInfo;
import com.solveren.android.exerciselogging.manualinput.ManualExercise;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.solveren.android.exerciselogging.tracking.voicerenderers.StandardTrackingVoiceOutputRenderer;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The spoken status: which recorded clips the voice output queues for distance and time, and how numbers
 * are split into the 0..99 clips.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceOutputTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clips stay preparing, so the queued sequences can be read.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, -1));
    }

    /**
     * Every entry is cast to ResourceMediaEntry, so a sequence holding any other kind of entry
     * fails the test with a ClassCastException.
     */
    private static List<Integer> clips(MediaSequence sequence) {
        List<Integer> resIds = new ArrayList<Integer>();
        for (MediaEntry entry : sequence.getEntries()) {
            resIds.add(((ResourceMediaEntry) entry).resId);
        }
        return resIds;
    }

    private List<Integer> spoken(double number) {
        MediaSequence sequence = new TextToSpeech(app).convert(new TtsTokenList().append(new NumberToken(number)));
        // Null is passed through so a test can assert that nothing is spoken.
        return sequence == null ? null : clips(sequence);
    }

    /**
     * 1550 m and 5 min 3 s in metric units: the distance is spoken in kilometres to one decimal,
     * 1.55 coming out as 1 point 6, and then the time as minutes and seconds.
     */
    @Test
    public void statusSpeaksDistanceThenTimeInTheUsersUnits() {
        // Metric is set explicitly so the distance is spoken in kilometres.
        new UserSettings(app).setIsDisplayingImperialUnits(false);
        ManualExercise exercise = new ManualExercise(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, "");
        ExerciseManualInfo info = new ExerciseManualInfo(false);
        info.setDistance(1550);
        // (5 × 60 + 3) × 1000 = 303000 ms.
        info.setTimeSpentExercising((5 * 60 + 3) * 1000);
        exercise.setManualInfo(info);
        MediaSequencePlayer player = new MediaSequencePlayer(app);

        StandardTrackingVoiceOutputRenderer.create(app, player, new SpeedCalculator(), new CalorieCalculator())
                .speakAlternatingVoiceOutput(exercise);

        // playList still holds both queued sequences, since the first clip never finishes
        // preparing.
        MediaSequence[] queued = player.playList.toArray(new MediaSequence[0]);
        // One sequence for the distance and one for the time, in that order.
        assertEquals(2, queued.length);
        assertEquals(Arrays.asList(R.raw.nrs_1, R.raw.nrs_point, R.raw.nrs_6, R.raw.nrs_kilometers), clips(queued[0]));
        assertEquals(Arrays.asList(R.raw.nrs_5, R.raw.nrs_minutes, R.raw.nrs_3, R.raw.nrs_seconds), clips(queued[1]));
    }

    /**
     * 2000 speaks nothing after the thousand; 1234.56 splits into 1 thousand, 2 hundred, the
     * single clip for 34 and point 5, so the second decimal is dropped rather than rounded; 3.0
     * speaks no point at all; 4.1 speaks point 1 although the double holding it is slightly below
     * 4.1.
     */
    @Test
    public void numbersAreSplitIntoThousandsHundredsUnitsAndOneDecimal() {
        assertEquals(Arrays.asList(R.raw.nrs_0), spoken(0));
        assertEquals(Arrays.asList(R.raw.nrs_2, R.raw.nrs_thousand), spoken(2000));
        assertEquals(Arrays.asList(R.raw.nrs_1, R.raw.nrs_thousand, R.raw.nrs_2, R.raw.nrs_hundred, R.raw.nrs_34,
                R.raw.nrs_point, R.raw.nrs_5), spoken(1234.56));
        assertEquals(Arrays.asList(R.raw.nrs_2, R.raw.nrs_point, R.raw.nrs_3), spoken(2.3));
        assertEquals(Arrays.asList(R.raw.nrs_4, R.raw.nrs_point, R.raw.nrs_1), spoken(4.1));
        assertEquals(Arrays.asList(R.raw.nrs_3), spoken(3.0));
        // Beyond the clips (100 thousand and more) nothing is spoken rather than a wrong number.
        assertNull(spoken(100000));
    }

    /**
     * One word with no clip makes the whole conversion null, even with a number before it that has
     * one; a known two-word phrase maps to a single clip.
     */
    @Test
    public void aWordWithoutAClipSpeaksNothing() {
        TtsTokenList tokens = new TtsTokenList().append(new NumberToken(3)).append(new WordToken("furlongs"));
        assertNull(new TextToSpeech(app).convert(tokens));
        assertEquals(Arrays.asList(R.raw.nrs_workout_paused),
                clips(new TextToSpeech(app).convert(new TtsTokenList().append(new WordToken("workout paused")))));
    }
}
