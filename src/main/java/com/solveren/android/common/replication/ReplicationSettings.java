/*
 * Keeps two integers in the application's preference file. The first is the local replication
 * generation, which is used to stamp local row writes and is advanced before each upload. The
 * second is the last generation reported by the server, which is sent with download requests. Both
 * read as 0 when unset.
 */
package com.solveren.android.common.replication;

import android.content.Context;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class ReplicationSettings {

    private static final String KEY_REPLICATION_GENERATION = "key_replication_generation";
    private static final String KEY_REPLICATION_SERVER_GENERATION = "key_replication_server_generation";

    private final PreferenceFileHelper helper;

    public ReplicationSettings(Context appContext) {
        helper = new PreferenceFileHelper(appContext, ApplicationPreferences.getApplicationPrefsName());
    }

    public int getReplicationGeneration() {
        return helper.getInt(KEY_REPLICATION_GENERATION, 0);
    }


    public void incrementReplicationGeneration() {
        // Reads the stored value and writes it plus one, so a fresh install moves from 0 to 1.
        int currentGeneration = getReplicationGeneration();
        helper.setInt(KEY_REPLICATION_GENERATION, currentGeneration+1);
    }

    public void setReplicationGeneration(int generation) {
        helper.setInt(KEY_REPLICATION_GENERATION, generation);
    }


    /**
     * Returns the last generation as returned from the replication api
     */
    public int getLastServerGeneration() {
        return helper.getInt(KEY_REPLICATION_SERVER_GENERATION, 0);
    }

    public void setLastServerGeneration(int lastGeneration) {
        helper.setInt(KEY_REPLICATION_SERVER_GENERATION, lastGeneration);
    }
}
