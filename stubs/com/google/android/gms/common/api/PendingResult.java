// Stand-in for Google Play services' PendingResult (Play services stand-in). Without a service to wait
// for, the result is known when the call is made, and await hands it back at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
