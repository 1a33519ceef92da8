/*
 * Keeps the step total that subclasses raise through onStepDetected and passes each detected step
 * to one optional listener.
 */
package com.lorbebex.CardioTrainer.pedometer;

import com.lorbebex.CardioTrainer.sensors.Accelerometer;

/**
 * Counts steps from accelerometer readings and tells its listener about each step.
 */
public abstract class StepCounter implements Accelerometer.OnChangedListener {

    public interface StepListener {
        void onStep(AdaptiveThresholdPedometer.PeakInfo peakInfo);
    }

    private StepListener stepListener;
    private int stepCount = 0;

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * Steps detected afterwards are counted on from the given value.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void reset() {
        stepCount = 0;
    }

    /**
     * The count goes up before the listener is called, so getStepCount inside onStep already
     * includes this step.
     */
    protected void onStepDetected(AdaptiveThresholdPedometer.PeakInfo peakInfo) {
        stepCount++;
        if (stepListener != null) {
            stepListener.onStep(peakInfo);
        }
    }
}
