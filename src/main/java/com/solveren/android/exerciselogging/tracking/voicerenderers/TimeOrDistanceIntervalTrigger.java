/*
 * Fires a listener each time a recorded exercise crosses a new whole multiple of a time interval
 * or a distance interval. In time mode the inner task is scheduled on a UiTimer with UPDATE_PERIOD
 * and polls the exercise's time spent exercising; in distance mode the same task is registered
 * with the recorder and checks distance whenever new points arrive. Both paths end in
 * triggerAndSaveState, which stores the current distance and duration so the next firing needs the
 * next multiple. start clears that stored state, resume keeps it, and stop unhooks whichever
 * source the current trigger type uses.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseRecorder;
import com.solveren.android.exerciselogging.exercise.OnTrackChangedListenerList;
import com.lorbebex.common.android.utils.UiTimer;

public class TimeOrDistanceIntervalTrigger implements VoiceOutputTrigger {
	
	protected static final long UPDATE_PERIOD = 400;
			
	public interface OnTriggeredListener {
		public void onTriggered(Exercise exercise);
	}
	
	private boolean isRunning = false;
	private NotificationTriggerType triggerType = NotificationTriggerType.BY_TIME;
	protected double distanceAtLastUpdate = 0;
	protected long durationAtLastUpdate = 0;
	private ExerciseRecorder trackRecorder = null;
	private long timeIntervalInMilliseconds = 30000;
	protected double distanceIntervalInMeters = 1000;
	
	
	private OnTriggeredListener listener = null;
	
	protected UiTimer timer = new UiTimer();
	protected TriggerTask triggerTask = null;
	
	/**
	 * One object serves both sources: run is the timer callback and onTrackHasNewPoints the
	 * distance callback, while interval start and end events are ignored.
	 */
	protected class TriggerTask implements OnTrackChangedListenerList.OnTrackChangedListener, Runnable {
		
		public ExerciseRecorder trackRecorder = null;
		
		public TriggerTask(ExerciseRecorder trackRecorder){
			this.trackRecorder = trackRecorder;
		}
		
		@Override
		public void onTrackIntervalStarted(Exercise track) {
		}

		@Override
		public void onTrackIntervalEnded(Exercise track) {		
		}

		@Override
		public void onTrackHasNewPoints(Exercise track) {
			triggerIfTrackExceedsDistanceInterval(track);
		}

		@Override
		public void run() {
			triggerIfTrackExceedsTimeInterval(trackRecorder.getExercise());
		}
	}
	
	public TimeOrDistanceIntervalTrigger(ExerciseRecorder trackRecorder, OnTriggeredListener listener){
				
		triggerTask = new TriggerTask(trackRecorder);
		this.trackRecorder = trackRecorder;
		this.listener = listener;
		
	}

	public void setTriggerType(NotificationTriggerType type){
		
		// While running, the old source must be stopped before the type changes, because
		// stopTrigger picks the timer or the listener from the current triggerType; switching
		// first would leave the old source active.
		if (triggerType != type){
			if (isRunning){
				//stop current side, start the new
				stopTrigger();
				triggerType = type;
				startTrigger();		
			} else {
				triggerType = type;
			}
		}
	}
	
	public void setTimeInterval(double timeIntervalInSeconds){
		
		// Fractional seconds are truncated to whole milliseconds, e.g. 2.5 becomes 2500.
		this.timeIntervalInMilliseconds = (long) (timeIntervalInSeconds * 1000);
		
	}
	
	public void setDistanceInterval(double distanceIntervalInMeters){
		
		// The check runs before the field is assigned, so it uses the old, larger interval: old
		// 1000, new 500, distance 1200 and last saved 0 give floor(1.2)=1, 1000 > 0, and it fires.
		if (this.distanceIntervalInMeters > distanceIntervalInMeters){
			triggerIfTrackExceedsDistanceInterval(trackRecorder.getExercise());
		}
		
		this.distanceIntervalInMeters = distanceIntervalInMeters;
		
	}
	
	@Override
	public void start() {
		// Clearing the saved state makes the first firing wait for the first full interval, while
		// resume continues from the last saved point.
		resetInternalState();		
		startTrigger();		
	}
	
	@Override
	public void resume() {		
		startTrigger();
	}
	
	@Override
	public void stop() {		
		stopTrigger();
	}
	
	@Override
	public void triggerOnce() {
		
		triggerAndSaveState(trackRecorder.getExercise());

	}
	
	private void resetInternalState(){
		durationAtLastUpdate = 0;
		distanceAtLastUpdate = 0;
	}
	
	protected void startTrigger(){
		
		if (triggerType == NotificationTriggerType.BY_DISTANCE){
			
			trackRecorder.addOnTrackChangedListener(triggerTask);			
			
		} else {
			
			timer.schedule(triggerTask, 0, UPDATE_PERIOD);
			
		}

		isRunning = true;
	}
	
	protected void stopTrigger(){
		isRunning = false;
		
		if (triggerType == NotificationTriggerType.BY_DISTANCE){
			trackRecorder.removeOnTrackChangedListener(triggerTask);			
		} else {
			timer.stop();
		}
		
	}
	
	/**
	 * On-demand check in the current mode; it fires only if a new threshold has been crossed.
	 */
	public void maybeTrigger(){
		Exercise exercise = trackRecorder.getExercise();
		
		if (triggerType == NotificationTriggerType.BY_DISTANCE){
			triggerIfTrackExceedsDistanceInterval(exercise);
		} else {
			triggerIfTrackExceedsTimeInterval(exercise);
		}
	}
	
	protected void triggerIfTrackExceedsDistanceInterval(Exercise exercise){
		if (exercise!= null){
			double totalDistance = exercise.getDistance();
			// Example: interval 1000 and distance 2350 give 2 intervals, threshold 2000; it fires
			// only if the saved distance is below 2000, and after saving 2350 the next firing
			// needs 3000, even if several intervals were skipped at once.
			int numDistanceIntervalsCovered = (int)Math.floor(totalDistance/distanceIntervalInMeters);
			if (distanceAtLastUpdate < numDistanceIntervalsCovered*distanceIntervalInMeters){
				triggerAndSaveState(exercise);			
			}
		}
	}
	
	protected void triggerIfTrackExceedsTimeInterval(Exercise exercise){
		if (exercise!= null){
			long duration = exercise.getTimeSpentExercising();
			// Both operands are long, so the division already truncates: 95000/30000 is 3,
			// threshold 90000.
			int numTimeIntervalsCovered = (int)Math.floor(duration/timeIntervalInMilliseconds);
			if (durationAtLastUpdate < numTimeIntervalsCovered*timeIntervalInMilliseconds){
				triggerAndSaveState(exercise);
			}
		}
	}
	
	/**
	 * Both values are saved whatever the mode, so a manual triggerOnce at 65000 ms with a 30000 ms
	 * interval saves 65000, the threshold stays 60000, and the next automatic firing waits until
	 * 90000.
	 */
	private void triggerAndSaveState(Exercise exercise){		
		distanceAtLastUpdate = exercise.getDistance();
		durationAtLastUpdate = exercise.getTimeSpentExercising();
		
		listener.onTriggered(exercise);
		
	}
	

}
