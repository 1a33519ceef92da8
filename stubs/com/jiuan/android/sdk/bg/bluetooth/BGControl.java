// Stand-in for the iHealth device SDK's BG5 control (a device SDK, not served): one connected BG5 meter.
// No Bluetooth meter exists here; a test makes one with the reading it should report. start() runs a
// measurement at once: strip in, blood applied, then that result to the attached observers; a meter
// made without a reading reports a used strip (error 3).
package com.jiuan.android.sdk.bg.bluetooth;

import android.app.Activity;

import com.jiuan.android.sdk.bg.observer_bg.Interface_Observer_BG;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BGControl {
    private static final int USED_STRIP_ERROR = 3;

    public static class Subject {
        private final List<Interface_Observer_BG> observers = new CopyOnWriteArrayList<Interface_Observer_BG>();

        public void attach(Interface_Observer_BG observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void detach(Interface_Observer_BG observer) {
            observers.remove(observer);
        }
    }

    public final Subject controlSubject = new Subject();
    private final Integer result;

    /** @param result the blood glucose to report in mg/dL, or null for none */
    public BGControl(Integer result) {
        this.result = result;
    }

    public void start(Activity activity, String clientId, String clientSecret) {
        for (Interface_Observer_BG observer : controlSubject.observers) {
            observer.msgStripIn();
            if (result == null) {
                observer.msgError(USED_STRIP_ERROR);
            } else {
                observer.msgGetBlood();
                observer.msgResult(result);
            }
        }
    }

    public void stop() {
    }
}
