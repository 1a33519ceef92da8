/*
 * Holds the state for estimating steps from short listening windows.
 * updateStepsInterpolationCalculation keeps running means of the gap between peaks and of peak
 * magnitude. timedOutOrGotEnoughUnconfirmedSteps reports a window as done after 3 s or after more
 * than five peaks. calculateStepCount turns the mean gap into steps for the time since the last
 * calculation, and resetAfterCalculation clears the means. Callers read and set the public fields
 * directly.
 */
package com.lorbebex.activitymonitor;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;

public class LowPowerDetector {
	// Every how many ms we should listen for steps
	public long RUN_EVERY_MS = 60000;

	public boolean userWasWalkingDuringLastCalculation;

	private static final long TEN_SECONDS_MS = 10000;
	private static final long FIVE_MINUTES_MS = 300000;

	
	// Used for interpolation
	// Unconfirmed detected step frequency
	public boolean isListeningForActivity;
	public long timeOfLastCalculation;
	public long startedListeningTimeStamp;
	public long frequency;
	public double magnitude;
	public int frequencyCount;
	public int extensionCounter; // Only extend twice

	public DebugOutputHelper debugOutput;

	public LowPowerDetector(DebugOutputHelper debugOutput) {
		this.debugOutput = debugOutput;
		this.userWasWalkingDuringLastCalculation=false;
	}

	public boolean timedOutOrGotEnoughUnconfirmedSteps(long timeStamp) {
		return (timeStamp - startedListeningTimeStamp > 3000 || frequencyCount > 5);

	}

	public void resetAfterCalculation(long timeStamp) {
		timeOfLastCalculation = timeStamp;
		frequency = 0;
		magnitude = 0;
		frequencyCount = 0;
		extensionCounter = 0;
	}

	public int calculateStepCount(long currentTime, long lastConfirmedStepTimeStamp) {
		int oddSteps;
		// A mean gap under 300 ms counts as no walking. This also means the division below never
		// sees a gap of zero.
		if (frequencyCount!=0 && frequency < 300) {
			debugOutput.print("Frequency too high: " + frequency, "1", true);
			oddSteps = 0;
			userWasWalkingDuringLastCalculation=false;
		}
		else if (frequencyCount > 2) {
			long msSinceLastCalculation= currentTime - timeOfLastCalculation;
			float interpolationSeconds;
			// If the last calculation also found walking and less than 5 min 10 s have passed, the
			// whole span is filled in. Otherwise at most 5 min is used, scaled by 0.6, so a 10 min
			// gap gives 180 s.
			if (this.userWasWalkingDuringLastCalculation && msSinceLastCalculation<FIVE_MINUTES_MS + TEN_SECONDS_MS)
				interpolationSeconds = msSinceLastCalculation/ 1000f;
			else
				interpolationSeconds = Math.min(msSinceLastCalculation, FIVE_MINUTES_MS) * .6f / 1000f; // fill up for at most the 3 minutes before
			userWasWalkingDuringLastCalculation=true;
			
			
			debugOutput.print("Interpolation in Secs: " + interpolationSeconds, "1", true);

			// Example: a mean gap of 500 ms over 60 s gives round(2 × 60) = 120 steps.
			oddSteps = Math.round(1000f / frequency * interpolationSeconds);
		} else {
			debugOutput.print("\t\t\t Not enough frequency counts", "1", true);
			userWasWalkingDuringLastCalculation=false;
			oddSteps=0;
		}
		
		return oddSteps;
	}

	public void updateStepsInterpolationCalculation(AdaptiveThresholdPedometer.PeakInfo peak,
			long currentTime, long lastUnconfirmedStepTimeStamp) {
		long msSinceStarted = currentTime - lastUnconfirmedStepTimeStamp;
		// Incremental mean in long arithmetic: with a count of 2 and a mean of 500, a new gap of
		// 800 gives (2×500+800)/3 = 600.
		frequency = (frequencyCount * frequency + msSinceStarted)
				/ (frequencyCount + 1);
		magnitude = (frequencyCount * magnitude + peak.magnitude)
				/ (frequencyCount + 1);
		frequencyCount++;
	}

	public void maybeExtendListeningPeriod(long newTimeStamp) {
		if (extensionCounter < 2) {
			this.startedListeningTimeStamp = newTimeStamp + 1100; // Extend
																	// listening
																	// period
																	// by 1.1s
			extensionCounter++;
		}
	}

}
