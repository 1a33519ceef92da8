/*
 * Debounces a stream of integer readings, forwarding only the last value of a burst to the
 * listener once no newer reading has arrived for 250 ms. The Handler posts delayed messages back
 * to this class's handleMessage, which reads the shared lastRawMeasurement. reset() re-arms the
 * drop of the first reading after it.
 */
package com.solveren.walk.hammerhead;

import android.os.Handler;
import android.os.Message;

public class BatchedSensorUpdateController implements Handler.Callback {
    public static final int MAX_BATCH_REPORT_LATENCY_IN_SECS = 60;
    private static final int MINIMUM_DELAY_MILLIS = 250;
    private static final int MESSAGE_CODE = 669966;

    public interface OnDelayedSensorUpdateListener {
        public void onUpdate(int measurement);
    }

    private boolean isFirstMeasurement;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so this object must be built on
     * a thread that has one.
     */
    private Handler handler = new Handler(this);

    private int lastRawMeasurement;

    private OnDelayedSensorUpdateListener listener;

    public BatchedSensorUpdateController(OnDelayedSensorUpdateListener listener)
    {
        this.listener = listener;
        reset();
    }

    public void reset()
    {
        isFirstMeasurement = true;
        lastRawMeasurement = 0;
    }

    public void onRawMeasure(final int measure)
    {
        // The first reading after reset() is dropped; for a cumulative counter its steps still
        // appear in the next forwarded delta.
        if (isFirstMeasurement)
        {
            isFirstMeasurement = false;
        }
        else
        {
            lastRawMeasurement = measure;
            // Cancelling the pending message before re-posting restarts the 250 ms wait, so rapid
            // readings collapse into one delivery of the newest value.
            handler.removeMessages(MESSAGE_CODE);
            handler.sendEmptyMessageDelayed(MESSAGE_CODE, MINIMUM_DELAY_MILLIS);
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        if (message.what == MESSAGE_CODE)
        {
            onDelayedMeasure(lastRawMeasurement);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    protected void onDelayedMeasure(int measure)
    {
        if (listener != null)
        {
            listener.onUpdate(measure);
        }
    }
}
