// Stand-in for the iHealth device SDK's BPControl (a device SDK, not served): one connected BP monitor.
// No Bluetooth monitor exists here; a test makes one with the readings it should report. start() sends
// that result to the attached observers; a monitor made without readings reports a communication error.
package com.jiuan.android.sdk.bp.bluetooth;

import android.app.Activity;

import com.jiuan.android.sdk.bp.observer_bp.Interface_Observer_BP;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BPControl {
    private static final int COMMUNICATION_ERROR = 12;

    public static class Subject {
        private final List<Interface_Observer_BP> observers = new CopyOnWriteArrayList<Interface_Observer_BP>();

        public void attach(Interface_Observer_BP observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void detach(Interface_Observer_BP observer) {
            observers.remove(observer);
        }
    }

    public final Subject controlSubject = new Subject();
    private final int[] result;

    /** @param result the reading to report: {systolic - diastolic, diastolic, pulse}, or null for none */
    public BPControl(int[] result) {
        this.result = result;
    }

    public void start(Activity activity, String clientId, String clientSecret) {
        for (Interface_Observer_BP observer : controlSubject.observers) {
            if (result == null) {
                observer.msgError(COMMUNICATION_ERROR);
            } else {
                observer.msgResult(result.clone());
            }
        }
    }

    public void InterruptMeasure() {
    }
}
