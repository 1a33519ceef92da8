/*
 * Static helpers for Android SQLite: checking a table's schema, reading a single typed value from
 * a query, and building UUID literals and IN-clause placeholders.
 */
package com.solveren.android.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class SQLiteUtils {
	
	public static boolean columnExists(SQLiteDatabase db, String table, String column) {
		boolean columnExists = false;
		String getTableSchemaSQL = "PRAGMA table_info(" + table + ")";
		Cursor cursor = db.rawQuery(getTableSchemaSQL, null);
		int nameIndex = cursor.getColumnIndex("name");
		
		while (cursor.moveToNext()) {
			if (column.equals(cursor.getString(nameIndex))) {
				columnExists = true;
				break;
			}
		}
		cursor.close();
		return columnExists;
	}
	
	/**
	 * Reads only the first column of the first row and returns null when the query yields no rows.
	 * For example, ("SELECT COUNT(*) FROM t WHERE x = ?", Integer.class, 5) binds "5" and returns
	 * an Integer.
	 */
	public static <E> E queryForValue(SQLiteDatabase db, String query, Class<E> requiredType, Object... selectionArgs) {
		String[] selection = null;
		if (selectionArgs != null && selectionArgs.length > 0) {
			selection = new String[selectionArgs.length];
		    for (int i = 0; i < selectionArgs.length; i++) {
		    	String value = null;
		    	// Null arguments stay null and every other argument is bound as its toString()
		    	// value.
		    	if (selectionArgs[i] != null) {
		    		value = selectionArgs[i].toString();
		    	}
		        selection[i] = value;
		    }
		}
		
		Cursor cursor = db.rawQuery(query, selection);
		Object result = null;
		if (cursor.moveToNext()) {
			result = getValueFromCursor(cursor, 0, requiredType);
		}
		
		cursor.close();
		return (E) result;
	}
	
	@SuppressWarnings("unchecked")
	private static <E> E getValueFromCursor(Cursor cursor, int index, Class<E> requiredType) {
		Object value;
		if (requiredType == short.class || requiredType == Short.class) {
			value = cursor.getShort(index);
		} else if (requiredType == int.class || requiredType == Integer.class) {
			value = cursor.getInt(index);
		} else if (requiredType == long.class || requiredType == Long.class) {
			value = cursor.getLong(index);
		} else if (requiredType == float.class || requiredType == Float.class) {
			value = cursor.getFloat(index);
		} else if (requiredType == double.class || requiredType == Double.class) {
			value = cursor.getDouble(index);
		} else if (requiredType == String.class) {
			value = cursor.getString(index);
		} else if (requiredType == byte[].class) {
			value = cursor.getBlob(index);
		} else {
			// Types outside the listed ones, such as Boolean.class, are rejected here.
			throw new IllegalArgumentException("Unknown required type: "+requiredType);
		}
		
		return (E) value;
	}

	/**
	 * Sugar method for getting a boolean instead of int
	 */
	public static boolean getBoolean(Cursor cursor, int columnIndex) {
		// Any nonzero value reads as true, not just 1.
		return cursor.getInt(columnIndex) != 0;
	}

	public static String getDatabasePath(Context context, String databaseName) {
		// Builds the database location from the app's package name instead of asking the Context
		// for it.
		return String.format("/data/data/%s/databases/%s", context.getPackageName(), databaseName);
	}
	
	public static List<String> getUuidLiteralStrings(Collection<UUID> uuids)
	{
		List<String> uuidStrings = new ArrayList<String>(uuids.size());
		for (UUID uuid : uuids)
		{
			// Output strings keep the iteration order of the input collection.
			uuidStrings.add(UuidUtils.encodeToSqliteString(uuid));
		}
		return uuidStrings;
	}
	
	public static String createPlaceholderStringForInClause(int size)
	{
		String[] placeholders = new String[size];
		Arrays.fill(placeholders, "?");
		// For example, size 3 gives "?,?,?", one placeholder per bind argument.
		return StringUtils.join(",", placeholders);
	}
}
