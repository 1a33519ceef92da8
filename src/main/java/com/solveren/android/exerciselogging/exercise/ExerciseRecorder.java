/*
 * Drives one recorded exercise through the STOPPED, RUNNING and PAUSED states, opening and closing
 * track intervals and sending events to two listener lists. startOrContinueTracking either builds
 * a new Exercise and resets the speed, climb and calorie calculators, or adopts a saved one and
 * restores them. It then subscribes one listener object to location fixes when the exercise type
 * can use GPS, and to the pedometer while the open interval has no track points. Accepted GPS
 * fixes go through addNewPoint into the track and the calculator updater, and the first one stops
 * the pedometer. pause, resume and stop must follow the state order the assertions check, and stop
 * stores the calculators' figures in the exercise as its recorded statistics.
 */
package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.CalculatorUpdater;
import com.solveren.android.exerciselogging.stats.CalorieUpdateTimer;
import com.solveren.android.exerciselogging.stats.ClimbCalculator;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.CurrentLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationSensorManager;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.solveren.android.exerciselogging.tracking.restorer.StatisticsCalculatorsRestorer;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Date;

public class ExerciseRecorder {

    /**
     * Receives track events: new points or a coarse location, and interval started or ended.
     */
    protected OnTrackChangedListenerList onTrackChangedListeners = new OnTrackChangedListenerList();
    /**
     * Receives exercise started, paused, resumed and finished events.
     */
    protected OnTrackingStateChangedListenerList onTrackingStateChangedListeners = new OnTrackingStateChangedListenerList();

    /**
     * Stays null until the first start, so pause, stop, addNewPoint and the pedometer methods need
     * a start first.
     */
    protected Exercise exercise = null;
    protected UserSettings userSettings = null;

    /**
     * The three calculators are created once and then reset or restored on each start rather than
     * replaced, so references taken from the getters stay current.
     */
    protected SpeedCalculator speedCalculator = new SpeedCalculator();
    protected ClimbCalculator  climbCalculator  = new ClimbCalculator();
    protected CalorieCalculator calorieCalculator = new CalorieCalculator();

    protected TrackingState trackingState = TrackingState.STOPPED;

    protected Pedometer pedometer;

    // we need it to track how much the distance grows estimating it from steps
    protected float previousDistanceFromSteps = 0;

    // we need it to track how much the step count grows
    protected int previousStepCount = 0;

    protected CurrentLocation currentLocation = null;

    /**
     * One object is registered with both the location source and the pedometer, so the remove
     * calls must pass this same instance.
     */
    protected UserMovementListener locationUpdateListener;

    /**
     * Leaves appContext, userSettings, currentLocation, pedometer and the listener null.
     */
    protected ExerciseRecorder(){
    }

    private Context appContext;

    public static enum TrackingState {RUNNING, PAUSED, STOPPED}

    public ExerciseRecorder(LocationSensorManager locationSensorManager, Context appContext) {
        this.appContext = appContext;
        userSettings = new UserSettings(appContext);

        currentLocation = locationSensorManager.getCurrentLocation();
        pedometer = locationSensorManager.getPedometer();
        locationUpdateListener = new UserMovementListener(this);
    }

    /**
     * Reads the exercise type from settings on every call, as removeLocationUpdates does.
     */
    protected void maybeRequestLocationUpdates() {
        if (shouldRecordWithGpsTracking()) {
            currentLocation.addOnLocationChangedListenerForAllProviders(locationUpdateListener);
        }
    }

    protected void removeLocationUpdates() {
        if (shouldRecordWithGpsTracking()) {
            currentLocation.removeOnLocationChangedListener(locationUpdateListener);
        }
    }

    /**
     * Start or restart listening to updates from the pedometer
     */
    protected void maybeRequestPedometerUpdates() {

        Track track = exercise.getTrack();

        // Counting steps is only wanted while an interval is open and no GPS point exists yet;
        // once the track has points, the pedometer is not started again on resume.
        if (track.hasOpenInterval() && (track.getNumTrackPoints() == 0)) {
            ExerciseType exerciseType = userSettings.getExerciseType();

            if (exerciseType.doesWorkWithPedometer()) {
                pedometer.addPedometerChangedListener(locationUpdateListener);
                pedometer.start();
            }
        }
    }

    /**
     * Stop listening to updates from the pedometer
     */
    protected void maybeRemovePedometerUpdates() {
        // The isRunning check makes the call do nothing when the pedometer is already stopped,
        // which is the usual case since addNewPoint calls this on every accepted fix.
        if (pedometer.isRunning()) {
            pedometer.stop();
            pedometer.removePedometerChangedListener(locationUpdateListener);
        }
    }

    public void start(CompactLocation locationHint) {
        startOrContinueTracking(locationHint, null);
    }

    public void startOrContinueTracking(CompactLocation locationHint, Exercise exerciseToRestore) {

        // Must only be called from STOPPED; a restored exercise passes exerciseToRestore, a fresh
        // one passes null.
        DebugUtils.assertTrue(trackingState == TrackingState.STOPPED);

        // Runs first because it sets exercise and creates calculatorUpdater and
        // calorieUpdateTimer, which the steps below use.
        initializeOrRestoreExerciseAndCalculators(exerciseToRestore);

        Track track = exercise.getTrack();
        boolean isNewTrack = (exerciseToRestore == null);

        // intended for showing the location on the map before we have two points for
        // displaying the track
        if (isNewTrack && (locationHint != null)) {
            track.setCoarseLocation(locationHint);
            onTrackChangedListeners.triggerOnTrackHasNewPoints(exercise);
        }

        // Set before updates are requested, because addNewPoint drops every fix unless the state
        // is RUNNING.
        trackingState = TrackingState.RUNNING;

        // A restored exercise keeps its own intervals; one saved while paused has none open, so
        // it opens one here as a new track does.
        if (isNewTrack || !track.hasOpenInterval()) {
            track.startTrackInterval(new Date());
            onTrackChangedListeners.triggerOnTrackIntervalStarted(exercise);
        }

        // Comes after the interval is opened, since maybeRequestPedometerUpdates only starts the
        // pedometer while an interval is open.
        initializeOrRestorePedometer(exerciseToRestore);

        maybeRequestLocationUpdates();
        onTrackingStateChangedListeners.triggerOnExerciseStarted(exercise);

        calorieUpdateTimer.maybeStart();
    }

    /**
     * A restored exercise continues from its saved total step count, and a new one starts from
     * zero; the baselines are read only after that choice.
     */
    private void initializeOrRestorePedometer(Exercise exerciseToRestore) {

        if (exerciseToRestore != null) {
            pedometer.restorePedometer(exercise.getTrack().getTotalStepCount());
        } else {
            pedometer.reset();
        }
        previousDistanceFromSteps = pedometer.getTotalDistanceInMetersFromSteps();
        previousStepCount = pedometer.getStepCount();

        maybeRequestPedometerUpdates();
    }

    /**
     * Both branches then rebuild the updater and timer, because they are constructed around the
     * exercise current at that moment.
     */
    private void initializeOrRestoreExerciseAndCalculators(Exercise exerciseToRestore) {
        if (exerciseToRestore != null) {
            exercise = exerciseToRestore;

            StatisticsCalculatorsRestorer calculatorRestorer = new StatisticsCalculatorsRestorer(exerciseToRestore,
                    speedCalculator, climbCalculator, calorieCalculator);
            calculatorRestorer.restoreFromExercise();

        } else {
            exercise = createNewExerciseForTracking();

            calorieCalculator.reset();
            climbCalculator.reset();
            speedCalculator.reset();
        }

        calculatorUpdater = createCalculatorUpdater();
        calorieUpdateTimer = createCalorieUpdateTimer(calculatorUpdater);
    }

    /**
     * Null until the first start; pause and resume call it without a check.
     */
    private CalorieUpdateTimer calorieUpdateTimer;

    /**
     * The three protected factories let a subclass supply its own updater, timer or exercise.
     */
    protected CalculatorUpdater createCalculatorUpdater() {
        return new CalculatorUpdater(exercise, speedCalculator, climbCalculator, calorieCalculator);
    }

    protected CalorieUpdateTimer createCalorieUpdateTimer(CalculatorUpdater calculatorUpdater) {
        return new CalorieUpdateTimer(exercise, calculatorUpdater);
    }

    protected Exercise createNewExerciseForTracking() {
        return new Exercise(appContext);
    }

    protected boolean shouldRecordWithGpsTracking() {
        return userSettings.getExerciseType().canUseGpsToTrackDistance();
    }

    /**
     * Sensors are unsubscribed before the interval is ended, so no point arrives after the end
     * time. The final updateTimeAndDistance pushes the time and distance as they are at the pause.
     */
    public void pause(boolean triggeredByAutopause) {
        DebugUtils.assertTrue(trackingState == TrackingState.RUNNING);

        maybeRemovePedometerUpdates();
        removeLocationUpdates();

        Track track = exercise.getTrack();
        track.endTrackInterval(new Date(), triggeredByAutopause);

        trackingState = TrackingState.PAUSED;

        onTrackChangedListeners.triggerOnTrackIntervalEnded(exercise);
        onTrackingStateChangedListeners.triggerOnExercisePaused(exercise);

        calorieUpdateTimer.maybeStop();

        getStatisticsUpdater().updateTimeAndDistance(exercise.getTimeSpentExercising(), (float) exercise.getDistance());
    }

    /**
     * Opens a new interval. Current speed is cleared so it does not carry over the paused period.
     */
    public void resume() {
        DebugUtils.assertTrue(trackingState == TrackingState.PAUSED);

        Track track = exercise.getTrack();
        track.startTrackInterval(new Date());
        trackingState = TrackingState.RUNNING;

        onTrackChangedListeners.triggerOnTrackIntervalStarted(exercise);

        speedCalculator.resetCurrentSpeed();

        maybeRequestPedometerUpdates();
        maybeRequestLocationUpdates();
        onTrackingStateChangedListeners.triggerOnExerciseResumed(exercise);

        calorieUpdateTimer.maybeStart();
    }


    /**
     * From RUNNING this goes through pause(false), so the interval closes as a manual pause and
     * time and distance are pushed twice with the same values. From PAUSED it goes straight to
     * STOPPED. The statistics are snapshotted only after the final update.
     */
    public void stop() {
        DebugUtils.assertTrue(trackingState != TrackingState.STOPPED);

        if (trackingState == TrackingState.RUNNING) {
            pause(false);
        }
        trackingState = TrackingState.STOPPED;

        getStatisticsUpdater().updateTimeAndDistance(exercise.getTimeSpentExercising(), (float) exercise.getDistance());

        exercise.setRecordedStatistics(getStatistics());
        onTrackingStateChangedListeners.triggerOnExerciseFinished(exercise);
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public Exercise getExercise() {
        return exercise;
    }

    /**
     * Null until the first start, so getStatisticsUpdater returns null before then.
     */
    private CalculatorUpdater calculatorUpdater;

    public CalculatorUpdater getStatisticsUpdater() {
        return calculatorUpdater;
    }

    public SpeedCalculator getSpeedCalculator() { return speedCalculator; }
    public ClimbCalculator getClimbCalculator() { return climbCalculator; }
    public CalorieCalculator getCalorieCalculator() { return calorieCalculator; }


    /**
     * Fixes are ignored unless RUNNING. A suitable fix is appended, reported and fed to the
     * updater, and it stops the pedometer. An unsuitable fix is still used as a coarse map
     * location while the track has no points.
     */
    protected void addNewPoint(CompactLocation location) {
        if (trackingState == TrackingState.RUNNING) {
            if (isLocationAppropriateForTracking(location)) {
                exercise.getTrack().addPoint(new TrackPoint(location));

                onTrackChangedListeners.triggerOnTrackHasNewPoints(exercise);

                calculatorUpdater.addNewPoint(location, exercise.getTimeSpentExercising(),
                        (float)exercise.getDistance());

                maybeRemovePedometerUpdates();
            }
            else if (exercise.getTrack().getNumTrackPoints() == 0) {
                // we want to show the location on the map before the first fix.
                exercise.getTrack().setCoarseLocation(location);
                onTrackChangedListeners.triggerOnTrackHasNewPoints(exercise);
            }
        }
    }


    /**
     * Forwards the pedometer's running time and distance to the updater without checking
     * trackingState; timeOfMeasurement is not passed on.
     */
    public void addNewPedometerData(
            long timeOfMeasurement,
            long timeSpentExercisingSoFar,
            float distanceSoFar) {

        calculatorUpdater.addNewPedometerData(timeSpentExercisingSoFar, distanceSoFar);
    }


    /**
     * A fix qualifies only if it comes from GPS, passes the accuracy check and is not older than
     * the track start. For example, a cached GPS fix stamped one second before the track began is
     * rejected.
     */
    private boolean isLocationAppropriateForTracking(CompactLocation location) {

        boolean goodForTracking = true;
        boolean isGpsProvider = location.isGpsProvider();

        boolean sufficientPrecision = LocationUtils.isLocationAccuracySufficient(location);

        boolean isNewEnough = (location.getTime() >= exercise.getTrack().getStartTime());

        if (!isGpsProvider || !sufficientPrecision || !isNewEnough) {
            goodForTracking = false;
        }

        return goodForTracking;
    }


    /**
     * A listener added while tracking, or after a stop with points recorded, is at once given the
     * current exercise so it can draw what exists. A listener already in the list is neither added
     * again nor replayed.
     */
    public void addOnTrackChangedListener(OnTrackChangedListenerList.OnTrackChangedListener listener) {
        if (!onTrackChangedListeners.contains(listener)) {
            if ((trackingState != TrackingState.STOPPED) ||
                    ((exercise != null) && (exercise.getTrack().getNumTrackPoints() > 0)))
                listener.onTrackHasNewPoints(exercise);

            onTrackChangedListeners.add(listener);
        }
    }


    public void removeOnTrackChangedListener(OnTrackChangedListenerList.OnTrackChangedListener listener) {
        onTrackChangedListeners.remove(listener);
    }


    /**
     * Adding a listener that is already present has no effect.
     */
    public void addOnTrackingStateChangedListener(OnTrackingStateChangedListenerList.OnTrackingStateChangedListener listener) {
        if (!onTrackingStateChangedListeners.contains(listener)) {
            onTrackingStateChangedListeners.add(listener);
        }
    }


    public void removeOnTrackingStateChangedListener(OnTrackingStateChangedListenerList.OnTrackingStateChangedListener listener) {
        onTrackingStateChangedListeners.remove(listener);
    }


    /**
     * The arguments follow the factory's order of calories, climb, average, maximum and minimum
     * speed.
     */
    protected ExerciseStatistics getStatistics() {
        return ExerciseStatistics.createTrackStatisticsFromParams(
                calorieCalculator.getCalories(),
                climbCalculator.getClimb(),
                speedCalculator.getAvgSpeed(),
                speedCalculator.getMaxSpeed(),
                speedCalculator.getMinSpeed());
    }
}
