/*
 * Adapts OkHttp's Callback into onFailure and onSuccess hooks tagged with a RetrofitError.Kind.
 * Each hook runs either inline on the thread OkHttp calls back on, or posted to the main looper,
 * as chosen at construction (main looper by default). Subclasses override onFailure and one
 * onSuccess form; the Response form reads the body to a string and forwards it.
 */
package com.solveren.android.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.RetrofitError;

/**
 * Callback adapter that runs the passed callbacks (success or failure) either on the Main thread or not.
 */
public abstract class CallbackAdapter implements Callback {

	private boolean runOnMainThread;

	public CallbackAdapter(boolean runOnMainThread) {
		this.runOnMainThread = runOnMainThread;
	}

	public CallbackAdapter() {
		this(true);
	}

	@Override
	public final void onFailure(final Request request, final IOException e) {
		runOnProperThread(new Runnable() {
			@Override
			public void run() {
				// I/O failures map to Kind.NETWORK with the original exception; the OkHttp entry
				// points are final, so subclasses can only use the hooks.
				onFailure(RetrofitError.Kind.NETWORK, e);
			}
		});
	}

	@Override
	public final void onResponse(final Response response) throws IOException {
		Runnable responseBlock;

		// Non-2xx responses report HTTP with no exception, and the body is closed unread.
		if (!response.isSuccessful()) {
			// The body is closed on the callback thread before any posting, so it is released even
			// though the failure hook runs later.
			response.body().close();
			responseBlock = new Runnable() {
				@Override
				public void run() {
					onFailure(RetrofitError.Kind.HTTP, null);
				}
			};
		} else {
			responseBlock = new Runnable() {
				@Override
				public void run() {
					// The body is read inside the block, so with main-thread delivery the read of
					// response.body() happens on the main thread.
					onSuccess(response);
				}
			};
		}

		runOnProperThread(responseBlock);
	}

	private void runOnProperThread(Runnable block) {
		if (!runOnMainThread) {
			block.run();
		} else {
			// Each call makes a new Handler; posted blocks run in post order on the main looper.
			new Handler(Looper.getMainLooper()).post(block);
		}
	}

	protected void onFailure(RetrofitError.Kind errorKind, Throwable e) {
	}

	protected void onSuccess(String responseBody) {
	}

	protected void onSuccess(Response response) {
		if (response == null) {
			onFailure(RetrofitError.Kind.UNEXPECTED, null);
		} else {
			String responseString;
			try {
				responseString = response.body().string();
			} catch (IOException e) {
				// A failed body read becomes a NETWORK failure, and the return keeps
				// onSuccess(String) from also running.
				onFailure(RetrofitError.Kind.NETWORK, e);
				return;
			}
			onSuccess(responseString);
		}
	}
}
