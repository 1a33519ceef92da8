/*
 * Drives workouts end to end under Robolectric. Each test builds a TrackingService and starts its
 * WorkoutManager, either directly or through the tracking screen bound to that same service. GPS
 * fixes then arrive in one of two ways: jogNorth goes through the shadowed LocationManager and
 * advances the main looper after each fix, while fixes hands CompactLocation objects straight to
 * the workout's CurrentLocation with timestamps the test sets, which lets autopause and long gaps
 * be timed. The tests then finish, pause or restore the workout and check the saved Exercise, its
 * track intervals, split times and what the screens show.
 */
package com.solveren.android.exerciselogging.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.history.HistoryDetailsActivity;
import com.solveren.android.exerciselogging.stats.SplitTimesCalculator;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.CurrentLocation;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;

/**
 * A workout recorded by the TrackingService's WorkoutManager from GPS fixes fed to the LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * The Robolectric application of the current test; each test gets a new one, so setUp reads it
     * again every time.
     */
    private Application app;
    /**
     * Shadow of the system LocationManager; simulateLocation on it hands a fix to the listeners
     * registered for that fix's provider.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops any history manager cached while an earlier test's application was running, so the
        // exercise the first test saves is read back from a manager built for this application.
        ExerciseHistoryManagerCache.releaseCachedExerciseHistoryManager();
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
        // Switched on before any service is built, so the fixes jogNorth simulates come from an
        // enabled provider.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** One GPS fix every 2 s through the LocationManager, heading north at about 2.8 m/s (a slow jog). */
    private void jogNorth(int fixes) {
        // Worked numbers: each step is 0.00005 degrees of latitude, about 5.56 m at roughly 111.2
        // km a degree, and n fixes make n - 1 steps, so 21 fixes cover about 111.2 m and 6 fixes
        // about 27.8 m, the distances the tests assert with a 6 m margin.
        for (int i = 0; i < fixes; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // Latitude restarts at 40.78 on every call, so a second jog retraces the first one's
            // positions instead of carrying on north.
            location.setLatitude(40.78 + i * 0.00005);
            location.setLongitude(-73.96);
            location.setAltitude(35);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            locationManager.simulateLocation(location);
            // Advancing the paused main looper by 2 s runs whatever the fix posted and moves the
            // Android clock on before the next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    /**
     * Carried across calls so that consecutive calls to fixes continue one track; JUnit builds a
     * new instance for each test method, so every test starts here again.
     */
    private double latitude = 40.78;
    /**
     * Milliseconds of the last fix, 0 in a new instance; tests set it to the current time before
     * the first call, and each fix adds its spacing before it is stamped, so the first fix lies
     * one spacing after that start.
     */
    private long time;

    /**
     * Fixes handed on as the location sensor hands them on, with their own times (the sensor stamps
     * fixes with the real clock, which a test cannot move on).
     */
    private void fixes(CurrentLocation currentLocation, int count, double stepDegrees, int secondsApart) {
        for (int i = 0; i < count; i++) {
            // The step is added before the fix is built, so a step of 0 repeats the last spot,
            // which is how the tests stand still.
            latitude += stepDegrees;
            time += secondsApart * 1000L;
            // Unlike jogNorth, this does not idle the main looper between fixes, and the fix times
            // come only from the time field.
            currentLocation.onLocationReceived(new CompactLocation(true, time, latitude, -73.96, 35, 5));
        }
    }

    /**
     * create() runs the service's onCreate; the idle after start() runs anything start posted to
     * the main thread before the caller checks the state.
     */
    private WorkoutManager startedWorkout() {
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
        WorkoutManager workoutManager = service.getWorkoutManager();
        workoutManager.start();
        shadowOf(Looper.getMainLooper()).idle();
        return workoutManager;
    }

    /**
     * Twenty-one fixes through the LocationManager and then finish: the Exercise must carry the 20
     * steps of distance, some time, calories and average speed, and be the one the history lists
     * first.
     */
    @Test
    public void workoutFromGpsFixesGivesDistanceTimeAndCaloriesAndIsSaved() throws Exception {
        WorkoutManager workoutManager = startedWorkout();
        assertEquals(WorkoutManager.State.RUNNING, workoutManager.getState());
        jogNorth(21);

        // finish both stops the workout and returns the recorded Exercise.
        Exercise exercise = workoutManager.finish();

        assertEquals(WorkoutManager.State.STOPPED, workoutManager.getState());
        assertEquals(111.2, exercise.getDistance(), 6.0); // 20 steps of 0.00005 degrees of latitude
        // Intervals are timed by java.util.Date (the real clock), so only that some time passed.
        assertTrue(exercise.getTimeSpentExercising() > 0);
        assertTrue(exercise.getCalories() > 0);
        assertTrue(exercise.getAvgSpeed() > 0);
        // Compared by key, so the saved entry at index 0 is this exercise and not merely one like
        // it.
        assertEquals(exercise.getKey(), ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(app)
                .getExerciseInfo(0).key);
    }

    /** The tracking screen, bound to the service as Android binds it. */
    private TrackingMapActivity trackingScreen(TrackingService service) {
        // The activity's bindService for TrackingService then connects to this service's binder,
        // so the screen and the test drive the same WorkoutManager.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService.class),
                service.onBind(null));
        // setup() takes the activity through create, start and resume; the idle lets the posted
        // service connection reach it.
        TrackingMapActivity screen = Robolectric.buildActivity(TrackingMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Start, jog and stop from the screen's own buttons: stopping must end the workout, close the
     * screen and open the details screen on the finished track.
     */
    @Test
    public void trackingScreenStartsAndStopsTheWorkoutAndOpensItsDetails() {
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
        TrackingMapActivity screen = trackingScreen(service);
        Button startPause = (Button) screen.findViewById(R.id.tracking_start_pause_button);
        assertEquals(screen.getString(R.string.tracking_button_start), startPause.getText().toString());

        AppStart.tap(startPause);
        assertEquals(WorkoutManager.State.RUNNING, service.getWorkoutManager().getState());
        assertEquals(screen.getString(R.string.tracking_button_pause), startPause.getText().toString());
        // Six fixes make five steps, about 27.8 m, the distance asserted after the stop.
        jogNorth(6);
        AppStart.tap(screen.findViewById(R.id.stop_button_layout));

        assertEquals(WorkoutManager.State.STOPPED, service.getWorkoutManager().getState());
        assertTrue(screen.isFinishing());
        // The started intent is both checked for its target and used below to build the details
        // screen.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        double meters = HistoryDetailsActivity.completedTrack.getDistance();
        assertEquals(27.8, meters, 6.0);
        HistoryDetailsActivity detailsScreen = Robolectric.buildActivity(HistoryDetailsActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Metres to miles at 1609.344 m a mile with two decimals: about 27.8 m gives 0.0173, shown
        // as 0.02, which must appear among the details screen's visible text.
        String distance = String.format("%.2f", meters / 1609.344);
        assertTrue(AppStart.visibleText(detailsScreen.getWindow().getDecorView()).toString(),
                AppStart.visibleText(detailsScreen.getWindow().getDecorView()).contains(distance));
    }

    /**
     * At hdpi the density is 1.5, so a forced top padding of 10 must come out as 15 pixels;
     * forcing it twice must still give 15, and the sides passed as -1 keep the padding the layout
     * gave them.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void stopButtonForcedPaddingKeepsTheSidesPassedAsMinusOne() {
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
        StopButton stopButton = (StopButton) trackingScreen(service).findViewById(R.id.tracking_stop_button);
        int left = stopButton.getPaddingLeft();
        int right = stopButton.getPaddingRight();

        stopButton.forcePadding(-1, 10, -1, -1);
        stopButton.forcePadding(-1, 10, -1, -1);

        assertEquals(left, stopButton.getPaddingLeft());
        assertEquals(right, stopButton.getPaddingRight());
        assertEquals(15, stopButton.getPaddingTop());
    }

    /**
     * Autopause at 20 s pauses the workout after enough standing and resumes it on moving, with
     * the start/pause button's text following; with the setting at 0 a minute of standing changes
     * nothing.
     */
    @Test
    public void standingStillAutopausesTheWorkoutAndMovingOnResumesItAndTheScreenFollows() {
        // The preference holds seconds as a string; it is written before the service is built
        // here, and set to "0" again further down before the second start.
        ApplicationPreferences.getApplicationPrefs(app).edit()
                .putString(app.getString(R.string.key_autopause_interval), "20").commit();
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
        TrackingMapActivity screen = trackingScreen(service);
        Button startPause = (Button) screen.findViewById(R.id.tracking_start_pause_button);
        AppStart.tap(startPause);
        WorkoutManager workoutManager = service.getWorkoutManager();
        CurrentLocation gps = workoutManager.getLocationSensorManager().getCurrentLocation();
        // time is 0 in a new instance, so the fix clock is set to now before the first fix.
        time = System.currentTimeMillis();
        // Five moving fixes 2 s apart, each step about 5.56 m, roughly 2.8 m/s, before the
        // standing starts.
        fixes(gps, 5, 0.00005, 2);
        // Held across the pause and resume below, so the same Exercise object must show the
        // autopause, both intervals and the grown distance.
        Exercise exercise = ((UnguidedExerciseSupervisor) workoutManager.getCurrentWorkout()).getExerciseRecorder().getExercise();

        // Walking scales the 20 s setting to 40 s: standing 30 s is not enough, 45 s is.
        fixes(gps, 30, 0, 1);
        assertEquals(WorkoutManager.State.RUNNING, workoutManager.getState());
        fixes(gps, 15, 0, 1);
        assertEquals(WorkoutManager.State.PAUSED, workoutManager.getState());
        assertTrue(exercise.isAutoPaused());
        assertEquals(screen.getString(R.string.tracking_button_resume), startPause.getText().toString());
        // Kept to show that the moving fixes after the resume add distance.
        double distanceWhenPaused = exercise.getDistance();

        // Six moving fixes 2 s apart, five steps of about 5.56 m, must resume the workout; the
        // first interval is then closed as ended by autopause and a second one opened.
        fixes(gps, 6, 0.00005, 2);
        assertEquals(WorkoutManager.State.RUNNING, workoutManager.getState());
        assertEquals(2, exercise.getTrack().getTrackIntervals().size());
        assertTrue(exercise.getTrack().getTrackIntervals().get(0).wasEndedByAutopause());
        assertTrue(exercise.getDistance() > distanceWhenPaused);
        assertEquals(screen.getString(R.string.tracking_button_pause), startPause.getText().toString());

        // With autopause off (the default) standing still keeps the workout running.
        workoutManager.finish();
        ApplicationPreferences.getApplicationPrefs(app).edit()
                .putString(app.getString(R.string.key_autopause_interval), "0").commit();
        workoutManager.start();
        // Sixty fixes 1 s apart at one spot, longer than the 45 s that paused the workout above.
        fixes(gps, 60, 0, 1);
        assertEquals(WorkoutManager.State.RUNNING, workoutManager.getState());
    }

    /**
     * A 14-minute gap with a 3.5 km jump must still give split times that fit inside the time the
     * fixes span.
     */
    @Test
    public void splitTimesAfterAGpsGapPastSeveralKilometresStayWithinTheWorkout() {
        WorkoutManager workoutManager = startedWorkout();
        CurrentLocation gps = workoutManager.getLocationSensorManager().getCurrentLocation();
        time = System.currentTimeMillis();
        fixes(gps, 2, 0.00005, 2);
        // 0.0315 degrees is about 3503 m; with the six short steps between the other fixes the
        // track is about 3.54 km, which holds three whole kilometres.
        fixes(gps, 1, 0.0315, 840); // no fix for 14 minutes, then 3.5 km on
        fixes(gps, 5, 0.00005, 2);
        SplitTimesCalculator splits = new SplitTimesCalculator(workoutManager.finish().getTrack(), false);

        List<Long> times = splits.getSplitTimes();
        // One split for each whole kilometre; the fix times run 2 + 2 + 840 + 5 × 2 = 854 s after
        // the start time, so the three splits may not add up to more.
        assertEquals(3, times.size());
        assertTrue(times.toString(), times.get(0) > 0 && times.get(1) >= 0 && times.get(2) >= 0
                && times.get(0) + times.get(1) + times.get(2) <= 854000); // the fixes span 854 s
        assertEquals(3, splits.getMarkerTrackPoints().size()); // one map marker for each split
    }

    /**
     * A paused workout whose service is created again must come back running on a new manager and
     * keep recording into the same exercise, in a second interval.
     */
    @Test
    public void pausedWorkoutRestoredAfterTheServiceIsKilledGoesOnRecording() {
        WorkoutManager killed = startedWorkout();
        jogNorth(6);
        // Paused and never finished, so the service created next has a workout to take up.
        killed.pause();

        // Android starts the service again, which picks the workout up from its backup.
        WorkoutManager restored = Robolectric.buildService(TrackingService.class).create().get().getWorkoutManager();
        Exercise exercise = ((UnguidedExerciseSupervisor) restored.getCurrentWorkout()).getExerciseRecorder().getExercise();
        // RUNNING, although the workout was paused when the first service was left.
        assertEquals(WorkoutManager.State.RUNNING, restored.getState());
        double distanceWhenKilled = exercise.getDistance();
        // jogNorth starts again at 40.78, so these six fixes retrace the first jog; their five
        // steps, about 27.8 m, are more than the 20 m asserted.
        jogNorth(6);

        // The interval recorded before the pause plus the one opened after the restore.
        assertEquals(2, exercise.getTrack().getTrackIntervals().size());
        assertTrue(exercise.getDistance() > distanceWhenKilled + 20);
    }
}
