/*
 * Gives every callback of the replication listener an empty body, so a subclass overrides only the
 * replication events it cares about and the other events do nothing.
 */
package com.lorbebex.calorific.replication;

/**
 * Adapter class with empty implementations of all methods of
 * {@link CalorificReplicationBroadcastReceiver.CalorificReplicationListener}.
 */
public class CalorificReplicationAdapter implements CalorificReplicationBroadcastReceiver.CalorificReplicationListener {

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadComplete() {

    }

    @Override
    public void onDownloadAttach() {

    }

    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadComplete() {

    }

    @Override
    public void onUploadAttach() {

    }
}
