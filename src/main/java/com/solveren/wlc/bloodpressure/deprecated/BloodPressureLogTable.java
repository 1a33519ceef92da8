/*
 * Stores blood pressure readings in a SQLite table that also takes part in replication through
 * IReplicatedTable. Each row is identified by a uuid blob under a unique index;
 * insertOrUpdateEntry fills the reading columns, hands the values to fillReplicationColumnValues
 * with the uuid and a downloaded flag, then calls replace. Reads build SQL by string formatting
 * and turn rows back into entries with createEntryFromRow. Replication converts entries to and
 * from JSON with JsonUtils, looking them up by uuid.
 */
package com.solveren.wlc.bloodpressure.deprecated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.bloodpressure.model.BloodPressureLogEntry;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BloodPressureLogTable  implements IReplicatedTable<JSONObject>{

	public static final String TABLE_NAME = "BloodPressureLog";
	/**
	 * heartRateBPM may be NULL; timeCreated holds the SQL datetime string, and generationUpdated
	 * is not read by any query here.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE "+TABLE_NAME+" (id INTEGER PRIMARY KEY ASC AUTOINCREMENT, uuid BLOB, " +
			"systolicMMHg INTEGER, diastolicMMHg INTEGER,heartRateBPM INTEGER,source STRING,timeCreated DATETIME,generationUpdated INTEGER)";
	
	/**
	 * With this unique index, replace() in insertOrUpdateEntry removes a row with the same uuid
	 * before inserting, instead of adding a duplicate.
	 */
	private static final String ADD_UUID_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS BloodPressureLog_uuid ON "+TABLE_NAME+"(uuid)";
	private static final String ADD_TIME_INDEX = "CREATE INDEX IF NOT EXISTS BloodPressureLog_timeCreated ON "+TABLE_NAME+"(timeCreated)";
	/**
	 * These are the columns createEntryFromRow reads by name, so their order here does not matter.
	 */
	private static final String SELECT_ENTRY_TEMPLATE = "SELECT uuid, systolicMMHg, diastolicMMHg, heartRateBPM, source, timeCreated FROM "+TABLE_NAME;
	private static final String DELETE_ENTRY_TEMPLATE = "DELETE FROM "+TABLE_NAME;
	
	private final NoomDatabase database;

	public BloodPressureLogTable(Context context) {
		database = NoomDatabase.getInstance(context);
	}

	/**
	 * CREATE TABLE has no IF NOT EXISTS, so this is for a database without the table; the indices
	 * follow because they reference it.
	 */
	public static void createDatabaseTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
		db.execSQL(ADD_UUID_INDEX);
		db.execSQL(ADD_TIME_INDEX);
	}

	public void insert(Calendar timeCreated, int systolicMMHg, int diastolicMMHg, Integer heartRateBPM, BloodPressureLogEntry.BloodPressureLogSource source) {
		// A fresh random uuid means each call adds a new row rather than updating one.
		UUID uuid = UUID.randomUUID();
		BloodPressureLogEntry logEntry = new BloodPressureLogEntry(uuid, systolicMMHg, diastolicMMHg,  heartRateBPM, source, timeCreated);
		
		insertOrUpdateEntry(logEntry, false);
	}

	public void insertOrUpdateEntry(BloodPressureLogEntry logEntry, boolean downloadedFromServer) {
		ContentValues values = new ContentValues();
		values.put("systolicMMHg", logEntry.getSystolicMMHg());
		values.put("diastolicMMHg", logEntry.getDiastolicMMHg());
		values.put("heartRateBPM", logEntry.getHeartRateBPM());
		// The source is stored as its toString text and read back with valueOf.
		values.put("source", logEntry.getSource().toString());
		values.put("timeCreated", SqlDateUtils.getSQLDateTimeString(logEntry.getTimeCreated()));
		
		// insert passes false for downloadedFromServer and executeInsertUpdateFromReplicatedObject
		// passes true.
		database.fillReplicationColumnValues(values , logEntry.getUuid() , TABLE_NAME, downloadedFromServer);

		SQLiteDatabase db = database.getWritableDatabase();
		db.replace(TABLE_NAME, "", values);
	}

	public BloodPressureLogEntry getEntryByDay(Calendar timeCreated) {
		// Both placeholders get the same date string; date(..., '+1 day') yields the next day, so
		// rows from that day match, newest first, and only the first row is kept, or null when
		// none match.
		String whereClause = " WHERE timeCreated >= '%s' and timeCreated < date('%s', '+1 day') order by timeCreated desc";
		String query = String.format(SELECT_ENTRY_TEMPLATE + whereClause, SqlDateUtils.getSQLDateString(timeCreated), SqlDateUtils.getSQLDateString(timeCreated));
		
		SQLiteDatabase db = database.getReadableDatabase();
		BloodPressureLogEntry logEntry = null;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToNext())
		{
			logEntry = createEntryFromRow(cursor);
		}		
		cursor.close();
		return logEntry;
	}
	
	public BloodPressureLogEntry getEntryByUuid(UUID uuid) {
		// The placeholder has no quotes; the encoded uuid text is inserted as written to compare
		// with the blob column.
		String whereClause = " WHERE uuid = %s";
		String query = String.format(SELECT_ENTRY_TEMPLATE + whereClause, UuidUtils.encodeToSqliteString(uuid));
		
		SQLiteDatabase db = database.getReadableDatabase();
		BloodPressureLogEntry logEntry = null;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToNext())
		{
			logEntry = createEntryFromRow(cursor);
		}		
		cursor.close();
		return logEntry;
	}
	
	@Override
	public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException {
		
		BloodPressureLogEntry entry = getEntryByUuid(uuid);
		// A uuid with no row yields null instead of a JSON object.
		if( entry == null)
			return null;
		
		return new JSONObject(JsonUtils.toJsonForReplication(entry));
	
	}
	
	public void deleteEntryByUuid(UUID uuid) {
		String whereClause = " WHERE uuid = %s";
		String query = String.format(DELETE_ENTRY_TEMPLATE + whereClause, UuidUtils.encodeToSqliteString(uuid));
		
		
		SQLiteDatabase db = database.getReadableDatabase();
		db.execSQL(query);
	}

	private BloodPressureLogEntry createEntryFromRow(Cursor cursor) {
		UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(cursor.getColumnIndex("uuid")));
		
		int systolicMMHg = cursor.getInt(cursor.getColumnIndex("systolicMMHg"));
		int diastolicMMHg = cursor.getInt(cursor.getColumnIndex("diastolicMMHg"));
		Integer heartRateBPM = null;
		// Checked with isNull because getInt would turn a NULL heart rate into 0.
		if(!cursor.isNull(cursor.getColumnIndex("heartRateBPM"))){
			heartRateBPM = cursor.getInt(cursor.getColumnIndex("heartRateBPM"));
		}
		// valueOf throws IllegalArgumentException for a stored name that is not a constant of the
		// enum.
		BloodPressureLogEntry.BloodPressureLogSource source = BloodPressureLogEntry.BloodPressureLogSource.valueOf(cursor.getString(cursor.getColumnIndex("source")));
		Calendar timeCreated = SqlDateUtils.getCalendarFromLocalDateTimeString(cursor.getString( cursor.getColumnIndex("timeCreated")));
		
		return new BloodPressureLogEntry(uuid, systolicMMHg, diastolicMMHg,heartRateBPM, source, timeCreated);
	}
	
	@Override
	public void executeInsertUpdateFromReplicatedObject(JSONObject replicatedObject, UUID uuid) {

		// The JSON is parsed back into an entry; a null result is skipped, otherwise it is written
		// as downloaded from the server.
		BloodPressureLogEntry entry = JsonUtils.fromJsonForReplication( replicatedObject.toString(), BloodPressureLogEntry.class);

		if( entry != null)
			insertOrUpdateEntry(entry, true);
		
	}

	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}

	@Override
	public String getReplicationRequestObjectName() {
		// Name under which this table's objects appear in replication requests.
		return "bloodPressureLogEntry";
	}
}
