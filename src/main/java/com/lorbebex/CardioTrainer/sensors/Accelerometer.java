package com.lorbebex.CardioTrainer.sensors;

/**
 * Source of accelerometer readings; readings go to the listener between start() and stop().
 */
public interface Accelerometer {

    interface OnChangedListener {
        void onAccelerometerChanged(long timeStamp, float x, float y, float z);
    }

    void setOnChangedListener(OnChangedListener listener);

    void start();

    void stop();

    void onScreenOff();
}
