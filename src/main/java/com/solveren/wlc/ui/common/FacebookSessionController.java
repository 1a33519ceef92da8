/*
 * Bridges the Facebook SDK session lifecycle into a host activity. The constructor builds a
 * UiLifecycleHelper whose status callback forwards session changes to the given listener. The host
 * must forward its own onResume, onPause, onActivityResult, onSaveInstanceState and onDestroy to
 * the matching methods here so the helper sees every lifecycle step.
 */
package com.solveren.wlc.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

/** FacebookSessionController is used to implement fb communication
 * in the class that implements FacebookSessionListener.
 *
 */
public class FacebookSessionController {

    /**
     * Receives the session and any error, but not the SessionState.
     */
    public interface FacebookSessionListener {
        public void onSessionStateChange(Session session, Exception exception);
    }

    private UiLifecycleHelper uiHelper;
    private FacebookSessionListener listener;


    public FacebookSessionController(final Bundle savedInstanceState, Activity activity, FacebookSessionListener listener) {
        this.listener = listener;

        uiHelper = new UiLifecycleHelper(activity, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        });
        uiHelper.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onResume() {
        uiHelper.onResume();
    }

    /**
     * The SessionState is dropped at this point. With a null listener, changes are ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (listener != null) {
            listener.onSessionStateChange(session, exception);
        }
    }

}
