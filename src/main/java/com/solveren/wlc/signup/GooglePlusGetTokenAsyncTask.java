package com.solveren.wlc.signup;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.common.crashlogging.CrashLogger;

import java.io.IOException;

/**
 * An async task to get the token from the Google Play service.
 */
public class GooglePlusGetTokenAsyncTask extends NoomAsyncTask<Void, Void, String> {
	
	/**
	 * Exactly one of these runs per task, chosen by whether a token came back.
	 */
	public interface GooglePlusGetTokenCallback {
		void onSuccess(String token);
		void onFailure();
	}
	
	private final GooglePlusGetTokenCallback callback;
	private final String email;

	public GooglePlusGetTokenAsyncTask(Context context, String email, GooglePlusGetTokenCallback callback) {
		super(context);
		this.email = email;
		this.callback = callback;
	}

	@Override
	protected String performInBackground(Void[] params) {
		String result = null;
		try {
			result = GoogleAuthUtil.getToken(context, email, "oauth2:https://www.googleapis.com/auth/plus.login");
        } catch (IOException transientEx) {
            /*
             * An exception was thrown that is potentially transient, e.g. no
             * Internet connection. The caller handles the missing token.
             */
        } catch (GoogleAuthException authEx) {
            /*
             * An error occurred during authentication that is unrecoverable.
             */
        	CrashLogger.logException(authEx);
        }
		// Null here means no token, whichever exception caused it. Only authentication errors are
		// logged.
		return result;
	}
	
	@Override
	protected void onPostExecute(String token) {
		if (token == null) {
			callback.onFailure();
		} else {
			callback.onSuccess(token);
		}
	}

}
