/*
 * Puts ISQLiteDatabase calls onto an Android SQLiteDatabase, wrapping query cursors in
 * SQLiteCursor. It reads the replication generation from ReplicationSettings.
 */
package com.solveren.android.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.common.database.ISQLiteCursor;
import com.solveren.common.database.ISQLiteDatabase;

public class SimpleAndroidSQLiteWrapper implements ISQLiteDatabase {
	
	private Context context;
	private SQLiteDatabase db;
	
	public SimpleAndroidSQLiteWrapper(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	@Override
	public void executeSql(String sql) {
		db.execSQL(sql);
	}

	@Override
	public void executeSql(String sql, String[] args) {
		db.execSQL(sql, args);
	}

	@Override
	public ISQLiteCursor query(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		return new SQLiteCursor(cursor);
	}

	@Override
	public ISQLiteCursor query(String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		return new SQLiteCursor(cursor);
	}

	@Override
	public int getReplicationGeneration(boolean isObjectDownloadedFromServer) {
		// Settings are read again on every call, so each call sees the current generation.
		ReplicationSettings settings = new ReplicationSettings(context);
		int generation = settings.getReplicationGeneration();
		
		if (isObjectDownloadedFromServer) {
			// Objects downloaded from the server get one generation less, for example 8 becomes 7.
			// SingleTableReplicator subtracts the same one when it records downloaded operations.
			generation--;
		}
		return generation;
	}

}
