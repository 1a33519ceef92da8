package com.lorbebex.calorific.replication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Transparent receiver for replication events.
 * User can register it to catch replication events from replication service
 */
public class CalorificReplicationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Constant names double as intent actions: the notify methods send name() and onReceive maps
     * the action back with valueOf, so renaming a constant changes the action string.
     */
    private enum ReplicationEvent { DOWNLOAD_START, DOWNLOAD_ATTACH, DOWNLOAD_COMPLETE, UPLOAD_START, UPLOAD_COMPLETE, UPLOAD_ATTACH }

    private final CalorificReplicationListener listener;
    /**
     * Keeps register and unregister from adding or removing the filters twice.
     */
    private boolean                            isRegisteredBroadcastReceiver;

    /**
     * Constructor for receiver
     * @param listener Listener to be used with this receiver
     */
    public CalorificReplicationBroadcastReceiver(final CalorificReplicationListener listener) {
        this.listener = listener;
        this.isRegisteredBroadcastReceiver = false;
    }



    @Override
    public void onReceive(final Context context, final Intent intent) {
        // valueOf throws IllegalArgumentException for an action that names no constant, and
        // NullPointerException for a null action. Only the filters added in register, which use
        // these names, deliver here.
        final ReplicationEvent event = ReplicationEvent.valueOf(intent.getAction());
        switch (event) {
            case DOWNLOAD_START:
                this.listener.onDownloadStart();
                break;

            case DOWNLOAD_ATTACH:
                this.listener.onDownloadAttach();
                break;

            case DOWNLOAD_COMPLETE:
                this.listener.onDownloadComplete();
                break;

            case UPLOAD_START:
                this.listener.onUploadStart();
                break;

            case UPLOAD_ATTACH:
                this.listener.onUploadAttach();
                break;

            case UPLOAD_COMPLETE:
                this.listener.onUploadComplete();
                break;

            // Every constant has its own case, so this branch runs only for a constant added
            // without one.
            default:
                break;
        }
    }
    

    /**
     * Notify the local broadcast manager that a download has been started
     * @param appContext The application context
     */
    static void notifyDownloadStart(final Context appContext) {
        // Goes through LocalBroadcastManager, so only receivers registered in this process get it.
        // sendBroadcast returns before the listener runs, and delivery happens on the main thread.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ReplicationEvent.DOWNLOAD_START.name()));
    }


    /**
     * Notify the local broadcast manager that a some download has been completed.
     * @param appContext The application context
     */
    static void notifyDownloadComplete(final Context appContext) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ReplicationEvent.DOWNLOAD_COMPLETE.name()));
    }


    /**
     * Notify the local broadcast manager that a download has been attached to the replication service.
     * @param appContext The application context
     */
    static void notifyDownloadAttach(final Context appContext) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ReplicationEvent.DOWNLOAD_ATTACH.name()));
    }


    /**
     * Notify the local broadcast manager that an upload has been started
     * @param appContext The application context
     */
    static void notifyUploadStart(final Context appContext) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ReplicationEvent.UPLOAD_START.name()));
    }


    /**
     * Notify the local broadcast manager that some upload has been completed.
     * @param appContext The application context
     */
    static void notifyUploadComplete(final Context appContext) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ReplicationEvent.UPLOAD_COMPLETE.name()));
    }


    /**
     * Notify the local broadcast manager that an upload has been attached to the replication service.
     * @param appContext The application context
     */
    static void notifyUploadAttach(final Context appContext) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ReplicationEvent.UPLOAD_ATTACH.name()));
    }


    /**
     * Adds one filter per event, all pointing at this same receiver. A second call while
     * registered does nothing.
     */
    public void register(final Context context) {
        if(!isRegisteredBroadcastReceiver)
        {
            for (final ReplicationEvent event : ReplicationEvent.values()) {
                final IntentFilter filter = new IntentFilter(event.name());
                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
            }
            isRegisteredBroadcastReceiver = true;
        }
    }

    /**
     * A single unregisterReceiver call removes every filter added in register. It does nothing
     * when not registered.
     */
    public void unregister(final Context context) {
        if(isRegisteredBroadcastReceiver)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            isRegisteredBroadcastReceiver = false;
        }
    }


    /**
     * This interface contains all methods used in {@link CalorificReplicationBroadcastReceiver} as listener callbacks
     */
    public interface CalorificReplicationListener {
        void onDownloadStart();
        void onDownloadComplete();
        void onDownloadAttach();
        void onUploadStart();
        void onUploadComplete();
        void onUploadAttach();
    }

}
