/*
 * Supervises a free-form workout with no guidance: an ExerciseRecorder records the track, an
 * OngoingExerciseSaver listens to its track and state changes, and a time-or-distance trigger
 * drives spoken progress through the shared MediaSequencePlayer. Instances come from create, which
 * runs init; the protected constructor and init let subclasses reuse the same wiring. Calls are
 * expected in the order startOrContinue, then any pause and resume, then finish, which stops the
 * recorder and returns its exercise. Voice output is started, resumed and stopped only when the
 * user setting enables it, and that setting is read again at each call.
 */
package com.solveren.android.exerciselogging.tracking;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseRecorder;
import com.solveren.android.exerciselogging.exercise.IPersistentExerciseHistory;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationSensorManager;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.solveren.android.exerciselogging.tracking.restorer.OngoingExerciseSaver;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voicerenderers.StandardTrackingVoiceOutputRenderer;
import com.solveren.android.exerciselogging.tracking.voicerenderers.TimeOrDistanceIntervalTrigger;
import com.solveren.android.exerciselogging.tracking.voicerenderers.VoiceOutputTrigger;

public class UnguidedExerciseSupervisor implements ExerciseSupervisor {

    Context appContext = null;
    
    protected UserSettings settings = null;
    
    protected ExerciseRecorder trackRecorder = null;
    protected MediaSequencePlayer player = null;   // For voice output
    protected StandardTrackingVoiceOutputRenderer timeAndDistanceVoiceOutputRenderer = null;   // For voice output
    protected VoiceOutputTrigger timeOrDistanceIntervalTrigger = null;             // For voice output
    /**
     * Null unless a subclass assigns it; every use checks for null.
     */
    protected TimeOrDistanceIntervalPreferenceListener triggerPreferenceListener = null;
    private OngoingExerciseSaver ongoingExerciseSaver;

    protected UnguidedExerciseSupervisor() {}

    public static UnguidedExerciseSupervisor create(Context context, LocationSensorManager locationSensorManager, MediaSequencePlayer player) {
        UnguidedExerciseSupervisor recorder = new UnguidedExerciseSupervisor();
        recorder.init(context, locationSensorManager, player);
        return recorder;
    }

    protected void init(Context appContext, LocationSensorManager locationSensorManager, MediaSequencePlayer player) {
        this.appContext = appContext;
        this.player = player;
    	settings = new UserSettings(appContext);
    	trackRecorder = new ExerciseRecorder(locationSensorManager, appContext);
    	ongoingExerciseSaver = new OngoingExerciseSaver(appContext);
    	trackRecorder.addOnTrackChangedListener(ongoingExerciseSaver);
    	trackRecorder.addOnTrackingStateChangedListener(ongoingExerciseSaver);
        setupVoiceOutput(appContext);
    }

    private void setupVoiceOutput(Context context) {
        // The renderer speaks the output; the trigger decides when it is spoken
        timeAndDistanceVoiceOutputRenderer = StandardTrackingVoiceOutputRenderer.create(context, player, trackRecorder.getSpeedCalculator(), trackRecorder.getCalorieCalculator());
        TimeOrDistanceIntervalTrigger timeOrDistanceIntervalTrigger = new TimeOrDistanceIntervalTrigger(trackRecorder, timeAndDistanceVoiceOutputRenderer);
        this.timeOrDistanceIntervalTrigger = timeOrDistanceIntervalTrigger;
    }

    /**
     * The listener is ignored, so this supervisor never reports events through it.
     */
    @Override
    public void setExerciseSupervisorListener(ExerciseSupervisorListener listener) {
        // do nothing
    }
    
    public ExerciseRecorder getExerciseRecorder() {
        return trackRecorder;
    }

    protected void startOrContinue(Exercise exercise) {
        trackRecorder.startOrContinueTracking(getLastKnownLocation(), exercise);
        if (triggerPreferenceListener != null) {
        	triggerPreferenceListener.startListening();
        }
        if (settings.isVoiceOutputEnabled()) {
        	timeOrDistanceIntervalTrigger.start();
        }
    }

    /**
     * triggeredByAutopause is passed through to the recorder; voice output is stopped and queued
     * speech cleared either way.
     */
    public void pause(boolean triggeredByAutopause) {
        trackRecorder.pause(triggeredByAutopause);
        deactivateVoiceOutput();
    }

    public void resume() {
        trackRecorder.resume();
        if (settings.isVoiceOutputEnabled()) {
            timeOrDistanceIntervalTrigger.resume();
        }
    }

    /**
     * The recorder is stopped before its exercise is read, so the returned exercise reflects the
     * stopped track; voice output is shut down after the preference listener stops.
     */
    public Exercise finish() {

        trackRecorder.stop();
        if (triggerPreferenceListener != null) {
        	triggerPreferenceListener.stopListening();
        }

        deactivateVoiceOutput();
        return trackRecorder.getExercise();
    }

    /**
     * Clearing the playlist drops speech already queued, so nothing queued earlier is played after
     * pause or finish.
     */
    private void deactivateVoiceOutput() {
        if (settings.isVoiceOutputEnabled()) {
            timeOrDistanceIntervalTrigger.stop();
            player.clearPlaylist();
        }
    }

    protected CompactLocation getLastKnownLocation() {
        return LocationUtils.getLastKnownLocation(appContext, null);
    }
    
    /**
     * Returns the shared cached history manager rather than creating a new one.
     */
    protected IPersistentExerciseHistory getTrackHistoryManager() {
        return ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
    }

	@Override
	public Type getType() {
		return ExerciseSupervisor.Type.TRACKING;
	}

	@Override
	public boolean isPaused() {
		// Reads the recorder's state rather than keeping a flag here, so any pause applied to the
		// recorder counts.
		return (trackRecorder.getTrackingState() == ExerciseRecorder.TrackingState.PAUSED);
	}

}
