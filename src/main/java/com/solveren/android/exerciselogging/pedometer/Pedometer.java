/*
 * Turns accelerometer readings into a step count and an estimated distance, and reports both to
 * registered listeners. Readings flow from the accelerometer into the step counter. Each detected
 * step comes back through StepListener, which recomputes distance as stride length times total
 * steps and broadcasts it. start and stop switch the accelerometer and announce the change, while
 * reset and restorePedometer change the count and broadcast at once. init must run before any
 * other method, as create does.
 */
package com.solveren.android.exerciselogging.pedometer;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;
import com.lorbebex.CardioTrainer.pedometer.ScreenOffNotifier;
import com.lorbebex.CardioTrainer.pedometer.StepCounter;
import com.lorbebex.CardioTrainer.sensors.Accelerometer;
import com.lorbebex.CardioTrainer.sensors.AndroidAccelerometer;

public class Pedometer implements ScreenOffNotifier.ScreenOffListener {
	private StepListener stepListener;
	private StepCounter stepCounter;
	/**
	 * Cached result of the last computation, refreshed only when a step, reset or restore is
	 * reported.
	 */
	private float totalDistanceInMetersFromSteps = 0;
	private boolean running = false;
	protected OnPedometerChangedListenerList pedometerListeners = new OnPedometerChangedListenerList();
    private UserSettings userSettings;
    private Accelerometer accelerometer;

	protected Pedometer() {
		//hidden constructor
	}
	
	public static Pedometer create(Context context, StepCounter stepCounter) {
		Pedometer pedometer = new Pedometer();
        pedometer.init(new UserSettings(context), AndroidAccelerometer.create(context), stepCounter);
        return pedometer;
	}
	
	/**
	 * Chains the parts: the step counter listens to the accelerometer, and this object listens to
	 * the step counter.
	 */
	protected void init(UserSettings userSettings, Accelerometer accelerometer, StepCounter stepCounter) {
		this.accelerometer = accelerometer;
		this.stepCounter = stepCounter;
		this.userSettings = userSettings;
        accelerometer.setOnChangedListener(stepCounter);
        stepListener = new StepListener(this);
		stepCounter.setStepListener(stepListener);
	}
	
	public void start() {
		running = true;
		accelerometer.start();
        pedometerListeners.triggerOnPedometerStarted();
	}
	
	public void restorePedometer(int currentStepCount) {
		stepCounter.setStepCount(currentStepCount);
		notifyStepDetected();
	}
	
	public void stop() {
		accelerometer.stop();
		running = false;
        pedometerListeners.triggerOnPedometerStopped();
	}
	
	public boolean isRunning() {
		return running;
	}

	public void reset() {
		stepCounter.reset();
		notifyStepDetected();
	}

	public float getTotalDistanceInMetersFromSteps() {
		return totalDistanceInMetersFromSteps;
	}

	public int getStepCount() {
		return stepCounter.getStepCount();
	}
	
	public void addPedometerChangedListener(OnPedometerChangedListenerList.OnPedometerChangedListener list) {
		// A newly added listener gets the current values right away.
		if (pedometerListeners.add(list)) {
			list.onEstimatedDistanceChanged(totalDistanceInMetersFromSteps, stepCounter.getStepCount());
		}
	}
	
	public void removePedometerChangedListener(OnPedometerChangedListenerList.OnPedometerChangedListener list) {
		pedometerListeners.remove(list);
	}

	private void notifyStepDetected() {
		computeEstimatedDistanceFromSteps();
		pedometerListeners.triggerOnEstimatedDistanceChanged(totalDistanceInMetersFromSteps, stepCounter.getStepCount());
	}

	private void computeEstimatedDistanceFromSteps() {
		// Recomputed from the total count rather than accumulated, so a changed stride length
		// applies to all earlier steps at the next update; for example, a stride of 0.75 and 1000
		// steps give 750.
		totalDistanceInMetersFromSteps = userSettings.getStrideLength() * stepCounter.getStepCount();
	}
	
	private static class StepListener implements StepCounter.StepListener
	{
		Pedometer pedometer;
		
		public StepListener(Pedometer pedometer)
		{
			this.pedometer = pedometer;
		}
		
		@Override
		public void onStep(AdaptiveThresholdPedometer.PeakInfo peakInfo) {
			pedometer.notifyStepDetected();
		}
	};

	@Override
	public void onScreenOff() {
		// Screen-off is forwarded to the accelerometer only while counting is running.
		if (running) {
			accelerometer.onScreenOff();
		}
	}
}
