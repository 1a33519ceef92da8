/*
 * Accelerometer readings arrive through onAccelerometerChanged, which turns each into a magnitude
 * and runs a two-state detector: unarmed while waiting for a dip below the low threshold, then
 * armed while waiting for a rise above the high one and the fall back after it. Each completed
 * peak updates the running averages and is handed to StepCounter.onStepDetected, which counts it
 * and tells the listener. reset() clears the count and the detector together.
 */
package com.lorbebex.CardioTrainer.pedometer;

import android.hardware.SensorManager;

/**
 * Detects steps as peaks of the acceleration magnitude (in g). A peak counts once the magnitude
 * has risen above the high threshold after falling below the low one; both thresholds follow the
 * recent peaks and troughs but never come closer to 1 g than the minimum thresholds.
 */
public class AdaptiveThresholdPedometer extends StepCounter {

    public static class PeakInfo {
        public final long time;
        public final double magnitude;

        public PeakInfo(long time, double magnitude) {
            this.time = time;
            this.magnitude = magnitude;
        }
    }

    /**
     * Each step moves an average a fifth of the way to the latest value: averagePeak 1.1 and a
     * peak of 1.6 give 1.1 + 0.2 * 0.5 = 1.2.
     */
    private static final double ADAPTATION_RATE = 0.2;

    private double minimumLow = 0.9;
    private double minimumHigh = 1.1;
    private double averagePeak;
    private double averageTrough;

    private boolean armed;
    private boolean inPeak;
    private long peakTime;
    private double peakMagnitude;
    private double troughMagnitude;

    public AdaptiveThresholdPedometer() {
        resetDetector();
    }

    /**
     * The averages were seeded from the old minimums, so new values seed them only after the next
     * reset().
     */
    public void setMinimumThresholds(double low, double high) {
        minimumLow = low;
        minimumHigh = high;
    }

    /**
     * Halfway between 1 g and the average trough, for example an average of 0.6 gives 0.8, and
     * min(0.9, 0.8) = 0.8.
     */
    public double getAdaptiveLow() {
        return Math.min(minimumLow, 1 - (1 - averageTrough) / 2);
    }

    public double getAdaptiveHigh() {
        return Math.max(minimumHigh, 1 + (averagePeak - 1) / 2);
    }

    @Override
    public void onAccelerometerChanged(long timeStamp, float x, float y, float z) {
        // Dividing by standard gravity makes a device at rest read about 1.
        double magnitude = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;

        // Readings before arming only lower the trough, so no peak can count until the magnitude
        // has dipped below the low threshold.
        if (!armed) {
            troughMagnitude = Math.min(troughMagnitude, magnitude);
            if (magnitude < getAdaptiveLow()) {
                armed = true;
            }
            return;
        }

        if (magnitude > getAdaptiveHigh()) {
            // Keeps the highest reading of the current peak and the time it was taken.
            if (!inPeak || magnitude > peakMagnitude) {
                peakMagnitude = magnitude;
                peakTime = timeStamp;
            }
            inPeak = true;
        } else if (inPeak) {
            averagePeak += ADAPTATION_RATE * (peakMagnitude - averagePeak);
            averageTrough += ADAPTATION_RATE * (troughMagnitude - averageTrough);
            inPeak = false;
            armed = false;
            troughMagnitude = magnitude;
            onStepDetected(new PeakInfo(peakTime, peakMagnitude));
        } else {
            troughMagnitude = Math.min(troughMagnitude, magnitude);
        }
    }

    @Override
    public void reset() {
        super.reset();
        resetDetector();
    }

    private void resetDetector() {
        averagePeak = minimumHigh;
        averageTrough = minimumLow;
        armed = false;
        inPeak = false;
        // Starting at 1 g lets the first reading below 1 g become the trough.
        troughMagnitude = 1;
    }
}
