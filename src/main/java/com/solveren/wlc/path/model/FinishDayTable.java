/*
 * Records which calendar days the user has marked finished, one row per date in a SQLite table,
 * and answers finished-or-not questions for one day or a range of days. Local writes and
 * replicated writes both go through addOrUpdateFinishedDayEntry, which replaces any existing row
 * for the same date because finishedDate is unique. The replication hooks turn rows into the JSON
 * form of FinishDayEntry and back. For ranges that reach back to the stored first-seen finish day,
 * days the food entries table reports as complete are also counted as finished, even with no row
 * here.
 */
package com.solveren.wlc.path.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.SettingsTableHelper;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishDayTable implements IReplicatedTable<JSONObject>
{
	public static final String TABLE_NAME = "FinishedDays";

	/**
	 * The SQL date string is formatted straight into the quoted literal, not bound as a parameter;
	 * since finishedDate is unique this removes at most one row.
	 */
	private static final String DELETE_ENTRY_SQL = "DELETE FROM " + TABLE_NAME + " WHERE finishedDate = '%s'";

	private static final String GET_FINISH_DAY_SQL = "SELECT uuid, finishedDate, timeUpdated FROM " + TABLE_NAME;

	/**
	 * LIMIT 1 is enough because isAnyDayFinished only checks whether at least one row exists.
	 */
	private static final String GET_ANY_DAY_FINISHED_SQL = "SELECT * FROM " + TABLE_NAME + " LIMIT 1";

	private final CalorificDatabase database;

	private FoodEntriesTable foodEntriesTable;

	/**
	 * Read once in the constructor, so a later change to the stored setting is not seen by this
	 * instance.
	 */
	private Calendar firstSeenFinishDay;

	public FinishDayTable(Context context)
	{
		database = CalorificDatabase.getInstance(context);
		foodEntriesTable = new FoodEntriesTable(context);
		firstSeenFinishDay = SettingsTableHelper.getFirstSeenFinishDay(context);
	}

	public boolean isDayFinished(Calendar day)
	{
		return areDaysFinished(day, day)[0];
	}

	/**
	 * Index i of the result stands for startDate plus i days; for a start day S and end day S+2
	 * the array has 3 slots, and a row dated S+1 sets result[1].
	 */
	public boolean[] areDaysFinished(Calendar startDate, Calendar endDate)
	{
		// The +1 makes both ends inclusive, so endDate is expected on or after startDate.
		int amount = DateUtils.getDayDifference(startDate, endDate) + 1;
		boolean[] result = new boolean[amount];
		// Dates are bound as parameters and compared as text in the SQL date format, which orders
		// the same way as the days themselves.
		String dateWhereClause = " WHERE finishedDate >= ? and finishedDate <= ?";
		String sql = GET_FINISH_DAY_SQL + dateWhereClause;
		SQLiteDatabase readableDatabase = database.getReadableDatabase();
		Cursor cursor = readableDatabase.rawQuery(sql, new String[] {SqlDateUtils.getSQLDateString(startDate),
				SqlDateUtils.getSQLDateString(endDate)});
		while (cursor.moveToNext())
		{
			Calendar finishedDate = SqlDateUtils.getCalendarFromLocalDateString(cursor.getString(cursor.getColumnIndex("finishedDate")));
			int pos = DateUtils.getDayDifference(startDate, finishedDate);
			result[pos] = true;
		}
		cursor.close();

		// The food-day lookup only applies when the first-seen finish day is on or after the start
		// of the range.
		if (firstSeenFinishDay.compareTo(startDate) >= 0)
		{

			// Ends the food-day lookup at whichever comes first, endDate or the first-seen finish
			// day.
			Calendar calendar = endDate.compareTo(firstSeenFinishDay) >= 0 ? firstSeenFinishDay : endDate;

			List<Calendar> past = foodEntriesTable.getCompleteFoodDayDates(startDate, calendar, firstSeenFinishDay);
			for (Calendar day : past)
			{
				int pos = DateUtils.getDayDifference(startDate, day);
				result[pos] = true;
			}
		}

		return result;
	}

	public boolean isAnyDayFinished()
	{
		Cursor cursor = database.getReadableDatabase().rawQuery(GET_ANY_DAY_FINISHED_SQL, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	public boolean isTodayFinished()
	{
		// isDayFinished passes the same day as start and end, so this reads a one-slot array.
		return this.isDayFinished(Calendar.getInstance());
	}

	/**
	 * Finish a certain day
	 * @param date which date to finish.
	 */
	public void finishDay(Calendar date)
	{
		// A new random UUID is made on every call; when the date already has a row, replace
		// deletes it and inserts this one, so the date's uuid changes.
		UUID uuid = UUID.randomUUID();
		Calendar clientTimeUpdated = Calendar.getInstance();
		addOrUpdateFinishedDayEntry(new FinishDayEntry(uuid, date, clientTimeUpdated), false);
	}

	/**
	 * Shortcut method finish "today".
	 */
	public void finishToday()
	{
		finishDay(Calendar.getInstance());
	}

	/**
	 * Removes the finished mark of a day.
	 */
	public void unFinishDay(Calendar day)
	{
		// Only the stored row is deleted, so a day that counts as finished through complete food
		// entries still reads as finished afterwards.
		String sql = String.format(DELETE_ENTRY_SQL, SqlDateUtils.getSQLDateString(day));
		executeSQLWrite(sql);
	}

	public void unFinishToday()
	{
		unFinishDay(Calendar.getInstance());
	}

	/**
	 * finishedDate is UNIQUE, which lets replace overwrite by date; the uuid is kept as a BLOB.
	 */
	private static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME +
					" (id INTEGER PRIMARY KEY ASC AUTOINCREMENT, uuid BLOB, finishedDate DATE UNIQUE, timeUpdated DATETIME," +
					"generationUpdated INTEGER)";

	/**
	 * IF NOT EXISTS lets addTableIndexes run again on a table that already has the index.
	 */
	private static final String ADD_FINISHED_DAY_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "_"
			+ "finishedDate" + " ON " + TABLE_NAME + "(" + "finishedDate" + ")";

	public static void createDatabaseTable(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_SQL);
		addTableIndexes(db);
	}

	public static void addTableIndexes(SQLiteDatabase db)
	{
		db.execSQL(ADD_FINISHED_DAY_INDEX);
	}

	private void executeSQLWrite(String sql)
	{
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		writableDatabase.execSQL(sql);
	}

	/**
	 * Used with false by finishDay and with true by replicated inserts; the database helper adds
	 * the replication columns for the entry's uuid before the row is written.
	 */
	private void addOrUpdateFinishedDayEntry(FinishDayEntry e, boolean isDownloadedFromServer)
	{
		ContentValues rowValues = new ContentValues();
		rowValues.put("finishedDate", SqlDateUtils.getSQLDateString(e.getDate()));
		rowValues.put("timeUpdated", SqlDateUtils.getSQLDateTimeString(e.getClientTimeUpdated()));

		database.fillReplicationColumnValues(rowValues, e.getUuid(), TABLE_NAME, isDownloadedFromServer);

		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		writableDatabase.replace(TABLE_NAME, "", rowValues);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public String getReplicationRequestObjectName()
	{
		return "finishDayEntry";
	}

	@Override
	public void executeInsertUpdateFromReplicatedObject(JSONObject replicatedObject, UUID uuid)
	{
		// The uuid argument is used only when the parsed entry carries none.
		FinishDayEntry f = FinishDayEntry.fromJsonObject(replicatedObject);

		if (f != null)
		{
			if (f.getUuid() == null)
			{
				f.setUuid(uuid);
			}

			addOrUpdateFinishedDayEntry(f, true);
		}
	}

	@Override
	public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException
	{
		// The uuid is encoded as a SQLite literal and formatted into the query; only the first
		// matching row is used, and null is returned when there is none.
		String uuidWhereClause = " WHERE uuid = %s";
		String sql = String.format(GET_FINISH_DAY_SQL + uuidWhereClause, UuidUtils.encodeToSqliteString(uuid));
		SQLiteDatabase readableDatabase = database.getReadableDatabase();

		Cursor cursor = readableDatabase.rawQuery(sql, null);
		FinishDayEntry result = null;

		if (cursor.moveToNext())
		{
			result = createEntryFromRow(cursor);
		}

		cursor.close();

		return result == null ? null : result.toJsonObject();
	}

	/**
	 * Reads columns by name, so the cursor must come from GET_FINISH_DAY_SQL, which selects uuid,
	 * finishedDate and timeUpdated.
	 */
	private FinishDayEntry createEntryFromRow(Cursor q)
	{
		UUID uuid = UuidUtils.uuidFromBytes(q.getBlob(q.getColumnIndex("uuid")));
		Calendar finishedDate = SqlDateUtils.getCalendarFromLocalDateString(q.getString(q
				.getColumnIndex("finishedDate")));
		Calendar clientTimeUpdated = SqlDateUtils.getCalendarFromLocalDateTimeString(q.getString(q
				.getColumnIndex("timeUpdated")));

		return new FinishDayEntry(uuid, finishedDate, clientTimeUpdated);
	}
}
