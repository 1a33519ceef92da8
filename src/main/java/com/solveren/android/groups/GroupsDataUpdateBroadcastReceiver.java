/*
 * Carries group sync events from GroupsDataController to UI listeners through
 * LocalBroadcastManager, within this app only. Static package-level notify methods pack a data
 * type and an event into an intent as enum names. An instance registered with register decodes
 * them in onReceive and forwards them to its listener. The registration flag makes repeated
 * register or unregister calls harmless.
 */
package com.solveren.android.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

public class GroupsDataUpdateBroadcastReceiver extends BroadcastReceiver {
    public enum GroupDataType { FEED, PRIVATE_MESSAGES }
    public enum GroupEvent {
        DOWNLOAD_START,
        DOWNLOAD_COMPLETE_SUCCESS,
        DOWNLOAD_COMPLETE_ERROR,
        UPLOAD_START,
        UPLOAD_COMPLETE_SUCCESS,
        UPLOAD_COMPLETE_ERROR
    }

    private final GroupsDataUpdateListener listener;
    /**
     * Guards against registering twice. It stays true if unregistering throws, so a later
     * unregister call tries again.
     */
    private boolean isRegisteredBroadcastReceiver;

    /**
     * The action and both keys are shared by the sender methods, onReceive and register. Changing
     * one side alone means every event is lost.
     */
    private static final String GROUPS_INTENT_ACTION = "GROUPS_INTENT_ACTION";
    private static final String GROUPS_DATA_TYPE_KEY = "GROUPS_DATA_TYPE_KEY";
    private static final String GROUPS_EVENT_KEY = "GROUPS_EVENT_KEY";

    public interface GroupsDataUpdateListener {
        void onGroupEvent(GroupDataType groupDataType, GroupEvent groupEvent);
    }

    public GroupsDataUpdateBroadcastReceiver(GroupsDataUpdateListener listener) {
        this.listener = listener;
        isRegisteredBroadcastReceiver = false;
    }

    /**
     * valueOf turns the names back into enums. A missing extra or an unknown name makes valueOf
     * throw here, and the listener is never called.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(GROUPS_INTENT_ACTION)) {
            GroupDataType groupDataType = GroupDataType.valueOf(intent.getStringExtra(GROUPS_DATA_TYPE_KEY));
            GroupEvent groupEvent = GroupEvent.valueOf(intent.getStringExtra(GROUPS_EVENT_KEY));
            listener.onGroupEvent(groupDataType, groupEvent);
        }
    }

    static void notifyDownloadStart(Context context, GroupDataType groupDataType) {
        notifyOfGroupEvent(context, groupDataType, GroupEvent.DOWNLOAD_START);
    }

    static void notifyDownloadCompleteSuccess(Context context, GroupDataType groupDataType) {
        notifyOfGroupEvent(context, groupDataType, GroupEvent.DOWNLOAD_COMPLETE_SUCCESS);
    }

    static void notifyDownloadCompleteError(Context context, GroupDataType groupDataType) {
        notifyOfGroupEvent(context, groupDataType, GroupEvent.DOWNLOAD_COMPLETE_ERROR);
    }

    static void notifyUploadStart(Context context, GroupDataType groupDataType) {
        notifyOfGroupEvent(context, groupDataType, GroupEvent.UPLOAD_START);
    }

    static void notifyUploadCompleteSuccess(Context context, GroupDataType groupDataType) {
        notifyOfGroupEvent(context, groupDataType, GroupEvent.UPLOAD_COMPLETE_SUCCESS);
    }

    /**
     * Sends enum names rather than the enums themselves; onReceive reverses this with valueOf.
     */
    private static void notifyOfGroupEvent(Context context, GroupDataType groupDataType, GroupEvent groupEvent) {
        Intent notifyIntent = new Intent(GROUPS_INTENT_ACTION);
        notifyIntent.putExtra(GROUPS_DATA_TYPE_KEY, groupDataType.name());
        notifyIntent.putExtra(GROUPS_EVENT_KEY, groupEvent.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
    }

    /**
     * Builds the same intent notifyOfGroupEvent would, with UPLOAD_COMPLETE_ERROR as the event.
     */
    static void notifyUploadCompleteError(Context context, GroupDataType groupDataType) {
        Intent notifyIntent = new Intent(GROUPS_INTENT_ACTION);
        notifyIntent.putExtra(GROUPS_DATA_TYPE_KEY, groupDataType.name());
        notifyIntent.putExtra(GROUPS_EVENT_KEY, GroupEvent.UPLOAD_COMPLETE_ERROR.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
    }

    public void register(Context context) {
        if (!isRegisteredBroadcastReceiver) {
            IntentFilter intentFilter = new IntentFilter(GROUPS_INTENT_ACTION);
            LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
            isRegisteredBroadcastReceiver = true;
        }
    }

    /**
     * A failure here is logged to Crashlytics and swallowed, and the flag stays set.
     */
    public void unregister(Context context) {
        if(isRegisteredBroadcastReceiver) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                isRegisteredBroadcastReceiver = false;
            }  catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }
}
