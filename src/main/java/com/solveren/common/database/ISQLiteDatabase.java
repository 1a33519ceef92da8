/*
 * Abstracts a SQL database behind raw query and execute calls, each optionally taking an argument
 * array, plus a replication generation lookup.
 */
package com.solveren.common.database;

public interface ISQLiteDatabase {
    ISQLiteCursor query(String sql);
    ISQLiteCursor query(String sql, String[] selectionArgs);
    void executeSql(String sql);
    void executeSql(String sql, String[] selectionArgs);

    /**
     * @return the current database generation
     */
    int getReplicationGeneration(boolean isObjectDownloadedFromServer);
}
