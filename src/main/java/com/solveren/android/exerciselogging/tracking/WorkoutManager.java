/*
 * Drives one recording at a time on top of sensors and helpers that createWorkoutManager builds
 * and wires, registering the manager as autostart and autopause listener. start, continueTracking
 * and onAutostartComplete create the exercise supervisor, then stop autostart and start autopause
 * detection and music. pause, resume and the autopause callbacks change only the supervisor's
 * pause flag. finish saves the result to the exercise history and keeps it as the completed track.
 * The state is never stored but read from whether a supervisor exists and whether it is paused,
 * and releaseResources undoes the wiring without finishing a running supervisor.
 */
package com.solveren.android.exerciselogging.tracking;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.autopause.AutopauseConfigurator;
import com.solveren.android.exerciselogging.tracking.autopause.AutopauseDetector;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartServiceController;
import com.solveren.android.exerciselogging.tracking.location.LocationSensorManager;
import com.solveren.android.exerciselogging.tracking.music.MusicIntegrationFeature;
import com.solveren.android.exerciselogging.tracking.restorer.OngoingExerciseSaver;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Owns the sensors, voice player, autostart, autopause and music of the tracking service, and the
 * workout being recorded. There is one per TrackingService; hasOngoingWorkout reads the latest.
 */
public class WorkoutManager implements AutostartServiceController.AutostartListener, AutopauseDetector.AutopauseListener {

    /**
     * Derived by getState: STOPPED without a supervisor, otherwise PAUSED or RUNNING from the
     * supervisor's pause flag.
     */
    public enum State {
        STOPPED, RUNNING, PAUSED
    }

    /**
     * Set by every createWorkoutManager call, so it names the newest instance. releaseResources
     * clears it only while it still points at the releasing instance, so releasing an older
     * manager leaves a newer one visible to hasOngoingWorkout.
     */
    private static WorkoutManager currentWorkoutManager = null;

    private final Context appContext;
    private final UserSettings userSettings;
    private LocationSensorManager locationSensorManager;
    private MediaSequencePlayer player;
    private AutostartServiceController autostartServiceController;
    private AutopauseDetector autopauseDetector;
    private MusicIntegrationFeature musicIntegrationFeature;

    /**
     * Non-null from startOrContinue until finish; every state check and every guard in the
     * callbacks reads this field.
     */
    private UnguidedExerciseSupervisor currentWorkout = null;
    /**
     * Set by finish, and cleared by clearCompletedTrack and by the next start, so a new workout
     * never shows the previous result.
     */
    private Exercise completedTrack = null;

    /**
     * Private so that instances come only from createWorkoutManager, which fills the remaining
     * fields.
     */
    private WorkoutManager(Context appContext) {
        this.appContext = appContext;
        userSettings = new UserSettings(appContext);
    }

    public static WorkoutManager createWorkoutManager(Context appContext) {
        WorkoutManager workoutManager = new WorkoutManager(appContext);
        // The location manager is created first because the autopause detector is given its
        // current location, and the player before the autostart controller, which takes it.
        workoutManager.locationSensorManager = LocationSensorManager.createLocationSensorManager(appContext);
        workoutManager.player = new MediaSequencePlayer(appContext);
        workoutManager.autostartServiceController = new AutostartServiceController(appContext, workoutManager.player);
        workoutManager.autostartServiceController.addAutostartListener(workoutManager);
        workoutManager.autopauseDetector = AutopauseDetector.create(appContext, workoutManager.locationSensorManager.getCurrentLocation(), workoutManager);
        workoutManager.autopauseDetector.addAutopauseListener(workoutManager);
        workoutManager.musicIntegrationFeature = new MusicIntegrationFeature(appContext);
        currentWorkoutManager = workoutManager;
        return workoutManager;
    }

    /**
     * True from the start of a workout until it is finished.
     */
    public static boolean hasOngoingWorkout() {
        // Copied to a local so the null check and the field read below use the same instance even
        // if the static field is replaced or cleared meanwhile.
        WorkoutManager workoutManager = currentWorkoutManager;
        return workoutManager != null && workoutManager.currentWorkout != null;
    }

    public ExerciseSupervisor getCurrentWorkout() {
        return currentWorkout;
    }

    /**
     * The last finished exercise, until the tracking screen has handed it on.
     */
    public Exercise getCompletedTrack() {
        return completedTrack;
    }

    public void clearCompletedTrack() {
        completedTrack = null;
    }

    public State getState() {
        if (currentWorkout == null) {
            return State.STOPPED;
        }
        return currentWorkout.isPaused() ? State.PAUSED : State.RUNNING;
    }

    public LocationSensorManager getLocationSensorManager() {
        return locationSensorManager;
    }

    public AutostartServiceController getAutostartServiceController() {
        return autostartServiceController;
    }

    public AutopauseDetector getAutopauseDetector() {
        return autopauseDetector;
    }

    public MusicIntegrationFeature getMusicIntegrationFeature() {
        return musicIntegrationFeature;
    }

    public void start() {
        startOrContinue(null);
    }

    /**
     * Picks up an exercise that was interrupted, e.g. when the service was killed.
     */
    public void continueTracking(Exercise exercise) {
        startOrContinue(exercise);
    }

    private void startOrContinue(Exercise exercise) {
        // Callers must finish the current workout first; pauseOrResumeOrStart and
        // onAutostartComplete reach start only when none runs.
        DebugUtils.assertTrue(currentWorkout == null);
        // A countdown still running is stopped now that a workout exists.
        autostartServiceController.stop();
        completedTrack = null;
        currentWorkout = UnguidedExerciseSupervisor.create(appContext, locationSensorManager, player);
        // start passes null here, and continueTracking passes the exercise to pick up.
        currentWorkout.startOrContinue(exercise);
        maybeStartAutopauseDetection();
        musicIntegrationFeature.requestStart(false);
    }

    private void maybeStartAutopauseDetection() {
        // Autopause runs only when the configured interval is not the disabled marker value.
        if (userSettings.getAutopauseIntervalInSeconds() != AutopauseConfigurator.AUTOPAUSE_DISABLED) {
            autopauseDetector.startDetection();
        }
    }

    public void pause() {
        // Ignored unless a workout is running, so pausing twice or with no workout does nothing.
        // Detection stops first; this path passes false to the supervisor, while onAutopaused
        // passes true.
        if (getState() == State.RUNNING) {
            autopauseDetector.stopDetection();
            currentWorkout.pause(false);
        }
    }

    public void resume() {
        if (getState() == State.PAUSED) {
            // Read before the supervisor resumes. The detector hears of the resume when it had
            // autopaused or when autopause is enabled; after a manual pause with autopause
            // disabled it is not called.
            boolean wasAutopaused = autopauseDetector.isAutopaused();
            currentWorkout.resume();
            if (wasAutopaused || userSettings.getAutopauseIntervalInSeconds() != AutopauseConfigurator.AUTOPAUSE_DISABLED) {
                autopauseDetector.onUserResumed();
            }
        }
    }

    /**
     * Same as pause, including doing nothing unless the state is RUNNING.
     */
    public void maybePause() {
        pause();
    }

    /**
     * What the media button does: start a workout, or pause or resume the one running.
     */
    public void pauseOrResumeOrStart() {
        switch (getState()) {
            case STOPPED:
                start();
                break;
            case RUNNING:
                pause();
                break;
            case PAUSED:
                resume();
                break;
        }
    }

    /**
     * Starts the autostart countdown if no workout runs; autostart settings may keep it off.
     */
    public void maybeStartAutostartCountdown() {
        // While a workout runs no countdown is started, since onAutostartComplete would only
        // ignore its completion.
        if (currentWorkout == null) {
            autostartServiceController.maybeStart();
        }
    }

    /**
     * Ends the workout and saves it to the history; it stays available as the completed track.
     */
    public Exercise finish() {
        // Returns null when no workout runs, so a repeated finish saves nothing twice.
        if (currentWorkout == null) {
            return null;
        }
        // Cleared first, so an autoresume sent by stopping detection no longer reaches it.
        UnguidedExerciseSupervisor finishedWorkout = currentWorkout;
        currentWorkout = null;
        autopauseDetector.stopDetection();
        Exercise exercise = finishedWorkout.finish();
        musicIntegrationFeature.requestStop();

        // The exercise enters the cached history and a change is announced before the backup file
        // of the ongoing exercise is deleted.
        ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext).addTrack(exercise);
        ExerciseHistoryManagerCache.notifyExerciseHistoryChanged();
        new OngoingExerciseSaver(appContext).deleteBackupFile();
        completedTrack = exercise;
        return exercise;
    }

    @Override
    public void onAutostartComplete() {
        // A workout begun meanwhile, for example from the media button, makes a finished countdown
        // do nothing.
        if (currentWorkout == null) {
            start();
        }
    }

    @Override
    public void onAutopaused() {
        // Only a running workout is paused, and pause(true) is what distinguishes this path from
        // the user's pause.
        if (getState() == State.RUNNING) {
            currentWorkout.pause(true);
        }
    }

    @Override
    public void onAutoresumed() {
        // Resumes whatever the pause came from, and unlike resume it does not call onUserResumed
        // on the detector.
        if (getState() == State.PAUSED) {
            currentWorkout.resume();
        }
    }

    public void releaseResources() {
        // Leaves currentWorkout as it is: a running workout is not finished, and once the static
        // field is cleared hasOngoingWorkout returns false.
        autostartServiceController.stop();
        autostartServiceController.removeAutostartListener(this);
        autopauseDetector.removeAutopauseListener(this);
        autopauseDetector.freeResources();
        musicIntegrationFeature.freeResources();
        player.stop();
        locationSensorManager.releaseResources();
        if (currentWorkoutManager == this) {
            currentWorkoutManager = null;
        }
    }
}
