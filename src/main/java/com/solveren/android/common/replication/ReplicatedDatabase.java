/*
 * Base SQLiteOpenHelper for replicated databases, where subclasses pass the usual helper arguments
 * and supply an application context. Its helper reads the current local generation and has
 * ReplicationUtils fill in a row's uuid, id and generationUpdated values before the row is
 * written.
 */
package com.solveren.android.common.replication;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * 
 * Utility methods related to replicating database tables.
 * 
 */
public abstract class ReplicatedDatabase extends SQLiteOpenHelper {

    public ReplicatedDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name,factory,version);
    }




    protected abstract Context getApplicationContext();



    public void fillReplicationColumnValues(ContentValues values, UUID uuid, String tableName, boolean isDownloadedFromServer) {
        // A new ReplicationSettings is built on each call, so the generation used is whatever the
        // preferences hold at that moment.
        final ReplicationSettings settings = new ReplicationSettings(getApplicationContext());
        final int currentGeneration = settings.getReplicationGeneration();
        ReplicationUtils.fillReplicationColumnValues(values, currentGeneration, uuid, this.getReadableDatabase(), tableName, isDownloadedFromServer);
    }




}
