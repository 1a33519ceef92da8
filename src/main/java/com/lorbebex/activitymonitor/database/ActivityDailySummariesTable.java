/*
 * SQLite table holding one step total per day, keyed by 6 AM on that day at minute accuracy, and
 * exposed to replication as JSON objects. Local flushes arrive through addOrUpdateSummaryForDay,
 * which reuses an existing row's UUID so that a day keeps its identity. Downloaded objects arrive
 * through executeInsertUpdateFromReplicatedObject. Both paths end in addOrUpdateSummary, which
 * passes the old and new summary to any PedometerStoreMonitor delegate, fills the replication
 * columns and writes the row.
 */
package com.lorbebex.activitymonitor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.ActivityMonitorController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDailySummariesTable implements IReplicatedTable<JSONObject> {
    public static final String TABLE_NAME = "ActivityDailySummaries";

	/**
	 * Because day is UNIQUE with ON CONFLICT REPLACE, writing a second row for the same day
	 * removes the first.
	 */
	private static final String CREATE_TABLE_SQL =
        "CREATE TABLE "+TABLE_NAME+" (" +
                "id INTEGER PRIMARY KEY ASC AUTOINCREMENT,  " +
	        "uuid BLOB,  " + 
	        "day DATETIME UNIQUE ON CONFLICT REPLACE,  " +
	        "totalSteps INTEGER,  " +
	        "generationUpdated INTEGER" +
        ")";
	private static final String GET_TOTAL_STEP_SUM_SQL = "SELECT SUM(totalSteps) AS totalStepsSum FROM "+TABLE_NAME;
	private static final String GET_DAY_SUMMARY_SQL = "SELECT uuid, day, totalSteps FROM "+TABLE_NAME;
    private ActivityMonitorDatabase database;

	public ActivityDailySummariesTable(ActivityMonitorDatabase database) {
        	this.database = database;
	}

	public static void createDatabaseTable(SQLiteDatabase db){
		db.execSQL(CREATE_TABLE_SQL);
	}

	public List<ActivityDaySummary> getAllDays(){
		List<ActivityDaySummary> days = new ArrayList<ActivityDaySummary>();

        // Newest day first, which is the order getDailySummaries hands on.
        String sqlQuery = GET_DAY_SUMMARY_SQL + " ORDER BY day DESC";
		Cursor cursor = this.database.getReadableDatabase().rawQuery(sqlQuery, null);

		while (cursor.moveToNext()){
			ActivityDaySummary day = this.createDaySummaryFromRow(cursor);
			days.add(day);
		}

		cursor.close();

		return days;
	}

	public int getTotalStepsSum(){
		int result = 0;

		// SUM without GROUP BY returns exactly one row, so the loop adds a single value.
		Cursor cursor = this.database.getReadableDatabase().rawQuery(GET_TOTAL_STEP_SUM_SQL, null);

		while (cursor.moveToNext()){
			result += cursor.getInt(cursor.getColumnIndex("totalStepsSum"));
		}
		cursor.close();

		return result;
	}

	public ActivityDaySummary getSummaryForDate(Calendar date){
		// Every lookup and write normalizes the date with get6AmOnDay and minute accuracy, so all
		// times that map to the same day share one row key.
		String sqlDate = SqlDateUtils.getSQLDateTimeStringWithMinuteAccuracy(DateUtils.get6AmOnDay(date));
        String sqlQuery = String.format(GET_DAY_SUMMARY_SQL + " WHERE day == '%s'", sqlDate);
		Cursor cursor = this.database.getReadableDatabase().rawQuery(sqlQuery, null);

		ActivityDaySummary result = null;
		if (cursor.moveToNext()) {
			result = this.createDaySummaryFromRow(cursor);
		}
		cursor.close();
		return result;
	}

	private ActivityDaySummary createDaySummaryFromRow(Cursor row){
		UUID uuid = UuidUtils.uuidFromBytes(row.getBlob(row.getColumnIndex("uuid")));
		Calendar day = SqlDateUtils.getCalendarFromSQLStringWithMinuteAccuracy(row.getString(row.getColumnIndex("day")));
		int totalSteps = row.getInt(row.getColumnIndex("totalSteps"));
		return new ActivityDaySummary(uuid, day, totalSteps);
	}

	public void addOrUpdateSummaryForDay(ActivityDay activityDay) {
		// Reusing the stored summary keeps its UUID, so replication sees an update of the same
		// object instead of a new one.
		ActivityDaySummary existingDaySummary = getSummaryForDate(activityDay.getDate());
		ActivityDaySummary summary;
		if (existingDaySummary == null) {
			summary = new ActivityDaySummary(UUID.randomUUID(), activityDay.getDate(), activityDay.getTotalStepCount());
		} else {
			summary = existingDaySummary;
			summary.setTotalStepCount(activityDay.getTotalStepCount());
		}

		addOrUpdateSummary(summary, false);
	}

	public void addOrUpdateSummary(ActivityDaySummary summary, boolean isDownloadedFromServer) {
        PedometerStoreMonitor.PedometerStoreListener delegate = PedometerStoreMonitor.getDelegate();
        if (delegate != null) {
            // The delegate gets the stored summary as it was before the write (null for a new day)
            // together with the new one.
            delegate.onAddOrUpdateSummary(getSummaryForDate(summary.getDate()), summary);
        }

		String dateString = SqlDateUtils.getSQLDateTimeStringWithMinuteAccuracy(DateUtils.get6AmOnDay(summary.getDate()));

		ContentValues values = new ContentValues(3);
		values.put("uuid", summary.getUuid().toString());
		values.put("day", dateString);
		values.put("totalSteps", summary.getTotalStepCount());
        // Replication columns are filled differently depending on whether the change came from the
        // server or from this device.
        this.database.fillReplicationColumnValues(values, summary.getUuid(), TABLE_NAME, isDownloadedFromServer);

		// replace works as INSERT OR REPLACE, so an existing row for the day is deleted and
		// reinserted rather than updated in place.
		this.database.getWritableDatabase().replace(TABLE_NAME, "", values);
	}

    /*************************************************************************************
     *
     *   Replication methods
     *
     *************************************************************************************/

    @Override
    public String getReplicationRequestObjectName() {
        return "activityDaySummary";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException {
        // The UUID is encoded into a SQLite literal and placed directly in the query, with no
        // bound arguments.
        String sqlQuery = String.format(GET_DAY_SUMMARY_SQL + " WHERE uuid = %s", UuidUtils.encodeToSqliteString(uuid));

        Cursor cursor = this.database.getReadableDatabase().rawQuery(sqlQuery, null);
        ActivityDaySummary daySummary = null;
        if (cursor.moveToNext()) {
            daySummary = this.createDaySummaryFromRow(cursor);
        }
        cursor.close();
        return daySummary == null ? null : daySummary.toJsonObject();
    }

    @Override
    public void executeInsertUpdateFromReplicatedObject(JSONObject replicatedObject, UUID uuid) {
        ActivityDaySummary daySummary = ActivityDaySummary.fromJsonObject(replicatedObject);

        if (daySummary != null) {
            ActivityDaySummary existingDaySummary = getSummaryForDate(daySummary.getDate());
            // Example: stored 5200 and downloaded 4800 gives 5200; stored 4800 and downloaded 5200
            // gives 5200.
            if (existingDaySummary != null) { // If we are overwriting an existing day summary, we can't decrease the step count, so take the max
                daySummary.setTotalStepCount(Math.max(daySummary.getTotalStepCount(), existingDaySummary.getTotalStepCount()));
            }

            addOrUpdateSummary(daySummary, true);
            // Drops the cache's summary list so that the next read sees the written total.
            ActivityCache.getInstance(this.database).invalidateDailySummaries();

            ActivityMonitorController activityMonitor = ActivityMonitorController.getInstance(this.database.getApplicationContext());
            // If the summary is for the day the controller is tracking, the merged total is pushed
            // into the controller so the live count matches the stored row.
            if (activityMonitor.getActivityDay().isPartOfThisDay(daySummary.getDate())) {
                activityMonitor.manuallyUpdateStepCount(daySummary.getTotalStepCount());
            }
        }

    }
}
