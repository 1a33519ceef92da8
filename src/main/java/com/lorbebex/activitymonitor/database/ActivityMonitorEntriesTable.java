/*
 * Stores one serialized ActivityDay per day in the ActivityMonitorEntries table and reads them
 * back. Each day is written as a Java-serialized blob under a minute-accuracy date string.
 * Instance methods open the database through the shared ActivityMonitorDatabase. The static
 * methods take an SQLiteDatabase instead, so the helper can call them while it creates or upgrades
 * the schema.
 */
package com.lorbebex.activitymonitor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.activitymonitor.ActivityDay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityMonitorEntriesTable {
	private ActivityMonitorDatabase database;

	public ActivityMonitorEntriesTable(ActivityMonitorDatabase database) {
		this.database = database;
	}

	public static void createDatabaseTable(SQLiteDatabase db) {
		// The day column is UNIQUE ON CONFLICT REPLACE, so inserting a row whose day already
		// exists deletes the old row and adds the new one with a fresh id.
		String createTableSQL = "CREATE TABLE " + "ActivityMonitorEntries" + " (" + 
				"id" + " INTEGER PRIMARY KEY ASC AUTOINCREMENT, " + 
				" day DATETIME UNIQUE ON CONFLICT REPLACE, " +
				" activity BLOB)" +
				" ";
		db.execSQL(createTableSQL);
	}

	/**
	 * If serialization throws IOException, the exception is logged and the bytes written so far
	 * are returned.
	 */
	private byte[] activityDayToBytes(ActivityDay activityDay) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		ObjectOutput out = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(activityDay);
			out.close();
		} catch (IOException e) {
			CrashLogger.logException(e);
			e.printStackTrace();
		} 

		return bos.toByteArray();
	}

	/**
	 * Returns null when any of the caught read errors occurs, so callers must handle a null day.
	 */
	private static ActivityDay bytesToActivityDay(byte[] bytes) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		ObjectInput in = null;

		ActivityDay activityDay = null;
		try {
			in = new ObjectInputStream(byteArrayInputStream);
			ActivityDay readDay = (ActivityDay) in.readObject();
			in.close();
			activityDay = readDay;
		} catch (StreamCorruptedException e) {
			CrashLogger.logException(e);
			e.printStackTrace();
		} catch (IOException e) {
			CrashLogger.logException(e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {	
			CrashLogger.logException(e);
			e.printStackTrace();
		} 

		return activityDay;
	}

	public void saveActivityDay(ActivityDay activityDay) {
		// The key is the day's own date, but getActivityDay looks up 6 AM on the requested day, so
		// a saved day is found again only if its date is 6 AM on that day.
		String dateStr = SqlDateUtils.getSQLDateTimeStringWithMinuteAccuracy(activityDay.getDate());

		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

		ContentValues values = new ContentValues(2);
		values.put("day", dateStr);
		byte[] activityBytes = activityDayToBytes(activityDay);
		values.put("activity", activityBytes);
		sqLiteDatabase.insert("ActivityMonitorEntries", "", values);
	}

	/**
	 * Returns null when no row matches or its blob can't be decoded.
	 */
	public ActivityDay getActivityDay(Calendar dayCalendar) {
		ActivityDay activityDay = null;
		String dateStr = SqlDateUtils.getSQLDateTimeStringWithMinuteAccuracy(DateUtils.get6AmOnDay(dayCalendar));

		SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
		String queryStr = "SELECT day, activity FROM ActivityMonitorEntries WHERE day == '" + dateStr + "'";
		Cursor queryCursor = sqLiteDatabase.rawQuery(queryStr, null);
		if (queryCursor.moveToNext()) {
			try {
				activityDay = bytesToActivityDay(queryCursor.getBlob(1));
			} catch(IllegalStateException e) {
				//Reading the blob can fail; log its size along with the exception.
				int sizeOfBlob = getSizeOfActivityBlob(dayCalendar);
				// sizeOfBlob is -1 if the second query finds no row.
				String logError = String.format("Activity for day %s is %s bytes", dateStr, sizeOfBlob);
				Crashlytics.log(logError);
				
				CrashLogger.logException(e);
			}
		}

		queryCursor.close();
		return activityDay;
	}

	/**
	 * Reads only the blob's length in bytes, for the log message in getActivityDay; -1 means there
	 * is no row for that day.
	 */
	private int getSizeOfActivityBlob(Calendar dayCalendar) {
		int sizeOfBlob = -1;
		String dateStr = SqlDateUtils.getSQLDateTimeStringWithMinuteAccuracy(DateUtils.get6AmOnDay(dayCalendar));

		SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
		String queryStr = "SELECT length(activity) FROM ActivityMonitorEntries WHERE day == '" + dateStr + "'";
		Cursor queryCursor = sqLiteDatabase.rawQuery(queryStr, null);
		if (queryCursor.moveToNext()) {
			sizeOfBlob = queryCursor.getInt(0);
		}

		queryCursor.close();
		return sizeOfBlob;
	}
	
	/**
	 * Static so onUpgrade can pass the database it is upgrading. Rows come sorted by the stored
	 * day value, and an element is null where its blob failed to decode.
	 */
	public static List<ActivityDay> getAllActivityDays(SQLiteDatabase sqLiteDatabase) {
		List<ActivityDay> activityDays = new ArrayList<ActivityDay>();
		String queryStr = "SELECT day, activity FROM ActivityMonitorEntries ORDER BY day";
		Cursor queryCursor = sqLiteDatabase.rawQuery(queryStr, null);
		while (queryCursor.moveToNext()) {
			activityDays.add(bytesToActivityDay(queryCursor.getBlob(1)));
		}
		queryCursor.close();
		return activityDays;
	}
	
	/**
	 * Returns the date of the row with the lowest day value, or the current time when the table is
	 * empty or that row can't be decoded; the finally block closes the cursor on both return
	 * paths.
	 */
	public Calendar getFirstDayInHistory() {
			SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
			String queryStr = "SELECT day, activity FROM ActivityMonitorEntries ORDER BY day LIMIT 1";
			Cursor queryCursor = sqLiteDatabase.rawQuery(queryStr, null);
			try {
				if (queryCursor.moveToNext()) {
					ActivityDay activityDay = bytesToActivityDay(queryCursor.getBlob(1));
					return activityDay != null ? activityDay.getDate() : Calendar.getInstance();
				} else {
					return Calendar.getInstance();
				}
			} finally {
				queryCursor.close();
			}
	}

}
