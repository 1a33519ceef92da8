/*
 * Saves exercises through ExerciseHistoryManager, which keeps an index file plus one data file per
 * exercise, and reads them back, including after data or index files are damaged or removed.
 * Shared helpers build a GPS-tracked walk with times fixed from T0, and save 30-minute manual
 * walks. The last two tests use saved walks to drive the weekly exercise task card. Each test
 * first releases the cached history manager, so no manager cached by an earlier test is reused.
 */
package com.solveren.android.exerciselogging.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.solveren.android.exerciselogging.manualinput.ManualExercise;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.utils.DataFileAccessCreator;
import com.solveren.common.utils.DateRange;
import com.solveren.wlc.exercise.WeeklyExerciseTaskUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.common.android.file.DataFileAccess;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.goals.decorator.WeeklyExerciseTaskDecorator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.threeten.bp.LocalDate;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Saving an exercise to the history on disk (protobuf exercise file plus index) and loading it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryTest {

    /**
     * Fixed start time in epoch milliseconds; every track time below is an offset from it.
     */
    private static final long T0 = 1500000000000L;

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ExerciseHistoryManagerCache.releaseCachedExerciseHistoryManager();
    }

    /** Two intervals walked north along a meridian, 3 and 2 GPS points 10 s apart. */
    static Exercise walkedExercise(Context context) {
        Exercise exercise = new Exercise(context);
        Track track = exercise.getTrack();
        // First interval runs T0 to T0+30 s with points at 0, 10 and 20 s and is ended by
        // autopause; the second runs T0+60 s to T0+80 s with points at 60 and 70 s and is not, so
        // exercising time is 30 s + 20 s = 50000 ms.
        track.startTrackInterval(new Date(T0));
        for (int i = 0; i < 3; i++) {
            // Latitude rises 0.0002 degrees, about 22.2 m, per point: two steps in this interval
            // and one in the next make the 66.7 m asserted below, so the 0.0006-degree jump
            // between intervals is not counted.
            track.addPoint(new TrackPoint(new CompactLocation(true, T0 + i * 10000, 40.78 + i * 0.0002, -73.96, 35, 5)));
        }
        track.endTrackInterval(new Date(T0 + 30000), true);
        track.startTrackInterval(new Date(T0 + 60000));
        for (int i = 0; i < 2; i++) {
            track.addPoint(new TrackPoint(new CompactLocation(true, T0 + 60000 + i * 10000, 40.781 + i * 0.0002, -73.96, 36, 5)));
        }
        track.endTrackInterval(new Date(T0 + 80000), false);
        // Of these recorded statistics, the test reads back 12.5 as the calories and 4.2 as the
        // average speed.
        exercise.setRecordedStatistics(ExerciseStatistics.createTrackStatisticsFromParams(12.5, 1.0, 4.2, 5.0, 3.0));
        exercise.setExerciseNote("park loop");
        return exercise;
    }

    @Test
    public void savedExerciseIsListedInTheIndexAndLoadsBackEqual() throws Exception {
        Exercise saved = walkedExercise(app);
        // Saved through one manager and read through a fresh one, so the assertions below see what
        // reached disk.
        new ExerciseHistoryManager(app).addTrack(saved);

        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        assertEquals(1, history.getNumberOfTracks());
        ExerciseInfo info = history.getExerciseInfo(0);
        assertEquals(saved.getKey(), info.key);
        assertEquals(T0, info.startTime);
        assertEquals(12.5, info.getCalories(), 1e-9);
        assertEquals(66.7, info.getDistance(), 0.5); // 3 steps of 0.0002 degrees of latitude
        assertEquals(50000, info.timeSpentExercising);

        Exercise loaded = history.getExerciseByKey(saved.getKey());
        assertEquals(2, loaded.getTrack().getTrackIntervals().size());
        // Three points in the first interval plus two in the second; the last sits at 40.781 +
        // 0.0002 = 40.7812 with time T0 + 70000.
        assertEquals(5, loaded.getTrack().getNumTrackPoints());
        assertTrue(loaded.getTrack().getTrackIntervals().get(0).wasEndedByAutopause());
        CompactLocation last = loaded.getTrack().getLastTrackPoint().getLocation();
        assertEquals(40.7812, last.getLatitude(), 1e-6);
        assertEquals(-73.96, last.getLongitude(), 1e-6);
        assertEquals(T0 + 70000, last.getTime());
        assertEquals(saved.getDistance(), loaded.getDistance(), 0.01);
        assertEquals(saved.getTimeSpentExercising(), loaded.getTimeSpentExercising());
        assertEquals(4.2, loaded.getAvgSpeed(), 1e-9);
        assertEquals(saved.getExerciseType(), loaded.getExerciseType());
        assertEquals("park loop", loaded.getExerciseNote());
        assertFalse(loaded.isManualExercise());
    }

    @Test
    public void corruptEmptyOrMissingExerciseFileGivesNoExercise() throws Exception {
        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        // Three saves give keys 0, 1 and 2, whose data files the steps below address as t_0.dat,
        // t_1.dat and t_2.dat.
        history.addTrack(walkedExercise(app));
        history.addTrack(walkedExercise(app));
        history.addTrack(walkedExercise(app));
        DataFileAccess files = DataFileAccessCreator.getDataFileAccess(app);
        ExerciseLoaderSaver loaderSaver = new ExerciseLoaderSaver(files);

        // Damages each file a different way: t_0 gets bytes that do not parse as an exercise, t_1
        // is emptied, t_2 is deleted.
        FileOutputStream corrupt = files.openForWriting("t_0.dat", false);
        corrupt.write(new byte[] {(byte) 0xff, (byte) 0xff, 0x01, 0x7f});
        corrupt.close();
        files.openForWriting("t_1.dat", false).close();
        files.deleteFile("t_2.dat");

        // True for the non-empty corrupt file and false for the empty and missing ones, so this
        // check says nothing about whether a file parses.
        assertTrue(loaderSaver.hasFileForExerciseWithId(0));
        assertFalse(loaderSaver.hasFileForExerciseWithId(1));
        assertFalse(loaderSaver.hasFileForExerciseWithId(2));
        // All three must fail with ExerciseNotFoundException, not some other exception or a partly
        // loaded exercise.
        for (int key = 0; key < 3; key++) {
            try {
                history.getExerciseByKey(key);
                fail("exercise " + key + " loaded from a bad file");
            } catch (ExerciseNotFoundException expected) {
            }
        }
        // The index still lists all three; a key never stored is not found.
        assertEquals(3, new ExerciseHistoryManager(app).getNumberOfTracks());
        try {
            history.getExerciseByKey(7);
            fail();
        } catch (ExerciseNotFoundException expected) {
        }
    }

    @Test
    public void corruptIndexFileStartsAnEmptyHistory() throws Exception {
        DataFileAccess files = DataFileAccessCreator.getDataFileAccess(app);
        // An index file that does not parse is treated as no history at all, and the next save
        // writes an index a new manager reads as one track.
        FileOutputStream index = files.openForWriting("exercise_index.dat", false);
        index.write(new byte[] {0x0a, 0x7f, 0x01});
        index.close();

        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        assertEquals(0, history.getNumberOfTracks());
        history.addTrack(walkedExercise(app));
        assertEquals(1, new ExerciseHistoryManager(app).getNumberOfTracks());
    }

    @Test
    public void weeksCardListsTheNewerWorkoutDayFirst() {
        DateRange week = WeeklyExerciseTaskUtils.getWeekOfTraining(app, LocalDate.now());
        // A workout at 10 am on each of the week's first two days.
        for (int day = 0; day < 2; day++) {
            // Hours from the week's start: day 0 at 10 h, day 1 at 34 h.
            saveWalk(app, week.start.getTimeInMillis() + (day * 24 + 10) * 3600 * 1000L);
        }

        // The week's task card opens the week's summary.
        Activity card = AppStart.land(new WeeklyExerciseTaskDecorator(app, Calendar.getInstance(), 120).getActionIntent());
        List<String> texts = AppStart.visibleText(card.getWindow().getDecorView());
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE");
        int older = texts.indexOf(weekday.format(week.start.getTime()));
        // 34 hours after the week's start is the second workout's time, so this looks up the
        // second day's weekday name, which must come before the first day's.
        int newer = texts.indexOf(weekday.format(new Date(week.start.getTimeInMillis() + 34 * 3600 * 1000L)));
        assertTrue(texts.toString(), newer >= 0 && older > newer);
    }

    @Test
    public void aPastWeeksCardLeavesThisWeeksCardDone() {
        DateRange week = WeeklyExerciseTaskUtils.getWeekOfTraining(app, LocalDate.now());
        saveWalk(app, week.start.getTimeInMillis() + 10 * 3600 * 1000L);
        // The walk starts 10 h into the week; noon of that first day lies in this week, and the
        // same moment 14 days earlier lies in a week with no saved walk.
        Calendar day = (Calendar) week.start.clone();
        day.add(Calendar.HOUR_OF_DAY, 12);
        Calendar twoWeeksEarlier = (Calendar) day.clone();
        twoWeeksEarlier.add(Calendar.DAY_OF_YEAR, -14);

        // The card of a week with the 30 minutes met, then one of a week without exercise.
        WeeklyExerciseTaskDecorator thisWeek = new WeeklyExerciseTaskDecorator(app, day, 30);
        WeeklyExerciseTaskDecorator pastWeek = new WeeklyExerciseTaskDecorator(app, twoWeeksEarlier, 30);
        // The same 30-minute goal counts as met for the card's day in this week and not for the
        // day two weeks earlier.
        assertTrue(thisWeek.isDone());
        assertFalse(pastWeek.isDone());
    }

    /** A 30-minute walk that started at the given time, saved as the manual input screen saves it. */
    public static void saveWalk(Context context, long startTime) {
        ManualExercise workout = new ManualExercise(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, "");
        ExerciseManualInfo info = new ExerciseManualInfo(false);
        info.setStartTime(startTime);
        // 30 * 60 * 1000 = 1800000 ms, exactly the 30-minute goal the past-week test sets, so one
        // walk meets it.
        info.setTimeSpentExercising(30 * 60 * 1000);
        workout.setManualInfo(info);
        workout.saveToHistory(context);
    }
}
