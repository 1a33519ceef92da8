/*
 * Builds update message managers and starts the background fetch of update messages for the apps
 * this code recognizes. maybeFetchMessagesInBackground maps the running package to an app name and
 * asks the manager to fetch from the content server url only when a name is found.
 */
package com.lorbebex.noom.updatemessage;

import android.content.Context;

import com.solveren.android.common.updatemessage.UpdateMessageManager;
import com.solveren.coachbase.CoachBaseApi;
import com.lorbebex.common.android.utils.ServerFlags;

public class UpdateMessageUtils {

    public static UpdateMessageManager getManager(Context context) {
        return new UpdateMessageManager(context, CoachBaseApi.unsecure());
    }

    public static void maybeFetchMessagesInBackground(Context context) {
        UpdateMessageManager updateMessageManager = getManager(context);
        String contentServerUrl = ServerFlags.NOOM_CONTENT_SERVER_URL.value();
        String appName = UpdateMessageUtils.getAppNameForPackageName(context.getPackageName());
        // Packages other than the two mapped below get null, and then no fetch is started.
        if(appName != null) {
            updateMessageManager.maybeFetchMessagesInBackground(contentServerUrl, appName);
        }
    }

    /**
     * Matches exact package strings only; any other package returns null. A null argument throws
     * NullPointerException at equals.
     */
    public static String getAppNameForPackageName(String appPackageName) {
        if(appPackageName.equals("com.lorbebex.noom")) {
            return "coach";
        } else if(appPackageName.equals("com.solveren.health")) {
            return "health";
        } else {
            return null;
        }
    }
}
