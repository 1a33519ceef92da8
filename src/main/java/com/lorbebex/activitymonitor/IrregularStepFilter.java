/*
 * Lets only pedometer peaks in a steady rhythm count as steps. Each peak goes through
 * filterAndDetectSteps, which measures the gap to the previous peak and moves between WAITING,
 * DETECTING and COUNTING. Steps gathered while detecting are held as unconfirmed and released
 * together once COUNTING is reached. A timeout on the main looper resets to WAITING if no peak
 * follows within 1.5 s, and listeners hear every mode change and every change of the unconfirmed
 * count.
 */
package com.lorbebex.activitymonitor;

import android.os.Handler;
import android.os.Looper;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;
import com.lorbebex.common.android.utils.DebugUtils;

public class IrregularStepFilter {
	public static final String TAG = IrregularStepFilter.class.getSimpleName();

	private static final int MAX_TIME_BETWEEN_STEPS_MILLISECONDS = 1500;

	private static final int MIN_TIME_BETWEEN_STEPS_MILLISECONDS = 250;

	private static final int MIN_NUMBER_OF_UNCONFIRMED_STEPS = 4;

	// difference in percent of two step-periods to be allowed while switching
	// from "detecting mode" into "counting mode"
	private static final float MAX_DETECTING_STEP_PERIOD_DIFFERENCS_IN_PERCENT = 0.6f;

	// difference in percent of two step-periods to be allowed while being in
	// "counting mode"
	private static final float MAX_COUNTING_STEP_PERIOD_DIFFERENCS_IN_PERCENT = 0.8f;

	private OnDetectionModeSwitchedListener modeListener;
	private OnUnconfirmedStepsChangedListener stepListener;
	private Mode mode;
	private AdaptiveThresholdPedometer.PeakInfo currentStep;
	private int previousStepPeriod;
	private int currentStepPeriod;
	private int unconfirmedSteps;

	/**
	 * On the main looper, where the sensor's steps arrive, whatever thread creates the filter (a
	 * restore's download creates it on a worker thread, which has no looper).
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs after 1.5 s with no new peak. The reset and its listener calls then happen on the main
	 * thread.
	 */
	private Runnable timeoutEvent = new Runnable() {
		@Override
		public void run() {
			DebugUtils.debugLog("IrregularStepFilterNEW", "TIMEOUT");
			resetToWaitingMode();
		}
	};

	public enum Mode {
		WAITING, DETECTING, COUNTING;
	}

	public IrregularStepFilter() {
		resetToWaitingMode();
	}

	private void resetToWaitingMode() {
		setUnconfirmedSteps(0);
		previousStepPeriod = -1;
		currentStepPeriod = -1;
		currentStep = null;
		setMode(Mode.WAITING);
	}

	public void setDetectionModeListener(OnDetectionModeSwitchedListener listener) {
		modeListener = listener;
	}
	
	public void setUnconfirmedStepListener(OnUnconfirmedStepsChangedListener listener) {
		stepListener = listener;
	}

	private void setMode(Mode mode) {
		boolean modeChanged = (this.mode != mode);
		this.mode = mode;

		if (modeListener != null && modeChanged)
			modeListener.onDetectionModeSwitched(mode);
	}

	/**
	 * Example: peaks at 0, 600, 1200 and 1800 ms. The first has no gap (period -1), so it takes
	 * the out-of-range branch and starts DETECTING with one step. The next three are 600 ms apart
	 * and similar, so the fourth brings the count to 4, switches to COUNTING and returns 4. Each
	 * later steady peak returns 1.
	 */
	public int filterAndDetectSteps(AdaptiveThresholdPedometer.PeakInfo step) {
		// The timeout is posted again at the end, so only 1.5 s of silence after the latest peak
		// resets the filter.
		handler.removeCallbacks(timeoutEvent);
		updateStepData(step);

		int confirmedSteps;
		// A gap of 250 ms or less, 1500 ms or more, or no gap yet (period -1) restarts detection
		// with this peak as the only step.
		if (isTimeBetweenStepsNotInAcceptableRange()) {
			DebugUtils.debugLog(TAG, "gap between steps too long, resetting to one");
			setUnconfirmedSteps(1);
			previousStepPeriod = -1;
			currentStepPeriod = -1;
			setMode(Mode.DETECTING);

		} else if (mode == Mode.DETECTING) {
			boolean hasSimilarLength = hasSimilarStepPeriod(MAX_DETECTING_STEP_PERIOD_DIFFERENCS_IN_PERCENT);
			if (!hasSimilarLength) {
				DebugUtils.debugLog(TAG, "steps not similar, resetting to two");
				// Keeps at most two unconfirmed steps, so a change of rhythm while detecting drops
				// only the older steps.
				setUnconfirmedSteps(Math.min(unconfirmedSteps, 2));
			} else {
				if (unconfirmedSteps >= MIN_NUMBER_OF_UNCONFIRMED_STEPS) {
					setMode(Mode.COUNTING);
				}
			}

		} else {
			boolean hasSimilarLength = hasSimilarStepPeriod(MAX_COUNTING_STEP_PERIOD_DIFFERENCS_IN_PERCENT);
			if (!hasSimilarLength) {
				DebugUtils.debugLog(TAG, "steps not similar, switch back to detecting mode");
				previousStepPeriod = -1;
				currentStepPeriod = -1;
				setUnconfirmedSteps(1);
				setMode(Mode.DETECTING);
			}
		}

		if (mode == Mode.WAITING)
			setMode(Mode.DETECTING);

		if (mode == Mode.COUNTING) {
			confirmedSteps = unconfirmedSteps;
			// The held steps are handed out once, so every later call in COUNTING returns only its
			// own step.
			unconfirmedSteps = 0;
			DebugUtils.debugLog(TAG, "confirmed steps: " + confirmedSteps);

		} else {
			confirmedSteps = 0;
			DebugUtils.debugLog(TAG, "unconfirmed steps: " + unconfirmedSteps);
		}

		handler.postDelayed(timeoutEvent, MAX_TIME_BETWEEN_STEPS_MILLISECONDS);
		return confirmedSteps;
	}

	private boolean isTimeBetweenStepsNotInAcceptableRange() {
		return currentStepPeriod >= MAX_TIME_BETWEEN_STEPS_MILLISECONDS
				|| currentStepPeriod <= MIN_TIME_BETWEEN_STEPS_MILLISECONDS;
	}

	private boolean hasSimilarStepPeriod(float maxStepPeriodDifferenceInPercent) {
		boolean hasSimilarLength = true;

		if (previousStepPeriod != -1) {
			int stepPeriodDifference = Math.abs(previousStepPeriod - currentStepPeriod);
			// Example: periods of 500 and then 800 ms differ by 300, which is 0.6 of 500. With the
			// strict less-than this fails the 0.6 detecting limit but passes the 0.8 counting
			// limit.
			float differenceInPercent = (float) stepPeriodDifference / previousStepPeriod;
			hasSimilarLength = differenceInPercent < maxStepPeriodDifferenceInPercent;
		}

		return hasSimilarLength;
	}

	private void updateStepData(AdaptiveThresholdPedometer.PeakInfo step) {
		if (currentStep != null) {
			previousStepPeriod = currentStepPeriod;
			currentStepPeriod = (int) (step.time - currentStep.time);
		}

		currentStep = step;
		setUnconfirmedSteps(unconfirmedSteps + 1);
	}

	public Mode getMode() {
		return mode;
	}

	public int getUnconfirmedSteps() {
		return unconfirmedSteps;
	}
	
	private void setUnconfirmedSteps(int unconfirmedSteps) {
		this.unconfirmedSteps = unconfirmedSteps;
		if (stepListener!=null)
			stepListener.onUnconfirmedStepsChanged(this.unconfirmedSteps);
	}
	
	public interface OnDetectionModeSwitchedListener {
		public void onDetectionModeSwitched(Mode newMode);
	}
	
	public interface OnUnconfirmedStepsChangedListener {
		public void onUnconfirmedStepsChanged(int unconfirmedSteps);
	}
}
