package com.solveren.wlc.databases;

import android.database.Cursor;

/**
 * The operations callers may run against a preloaded database, without holding the underlying
 * SQLiteDatabase, which can be swapped underneath them.
 */
public interface SQLiteDatabaseFacade {

	Cursor rawQuery(String sql, String[] selectionArgs);

	Cursor rawQuery(String sql, String[] selectionArgs, SQLiteCancellationSignalWrapper cancellationSignal);

	void execSQL(String sql);

	void close();

	/**
	 * Runs a trivial query, so that a database that can't be read fails here.
	 */
	void testViaSimpleSql();
}
