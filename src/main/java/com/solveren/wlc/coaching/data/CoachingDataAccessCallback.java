package com.solveren.wlc.coaching.data;

/**
 * All the remote calls are asynchronous and use this class to
 * execute the callback when they're done with the work.
 */
public interface CoachingDataAccessCallback<T> {
    public void handleSuccess(T response);
    /**
     * No error details reach this; the RetrofitError is dropped before it is called.
     */
    public void handleFailure();
}
