/*
 * Success or failure callback; `sendMessageComment` passes null on success.
 */
package com.solveren.wlc.messaging.data;

public interface MessagingDataAccessCallback<T> {
	void handleSuccess(T response);
	void handleFailure();
}
