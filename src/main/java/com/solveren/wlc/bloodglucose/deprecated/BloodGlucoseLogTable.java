/*
 * Stores blood glucose log entries in a SQLite table and hands them to a replication layer as
 * JSON. Writes go through insertOrUpdateEntry, which uses INSERT OR REPLACE against a unique uuid
 * index, so writing an existing uuid replaces that row instead of adding a second one. Reads by
 * day or by uuid all map cursor rows through createEntryFromRow. uuidToReplicationObject
 * serializes one row for upload, and executeInsertUpdateFromReplicatedObject parses incoming JSON
 * and writes it with the downloaded flag set. createDatabaseTable must have run on the database
 * before any other method touches the table.
 */
package com.solveren.wlc.bloodglucose.deprecated;

import android.content.Context;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.android.common.sqlite.SimpleAndroidSQLiteWrapper;
import com.solveren.common.database.ISQLiteCursor;
import com.solveren.common.database.ISQLiteDatabase;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry.BloodGlucoseLogSource;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry.BloodGlucoseTimeSlot;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the BloodGlucoseLog table - inserting rows and querying.
 */
@Deprecated
public class BloodGlucoseLogTable implements IReplicatedTable<JSONObject> {
  public static final String TABLE_NAME = "BloodGlucoseLog";
  /**
   * timeCreated holds a date-time string and measurementDate a date-only string, and
   * createEntryFromRow parses each with the matching SqlDateUtils reader.
   */
  private static final String CREATE_TABLE_SQL =
      "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY ASC AUTOINCREMENT, uuid BLOB, glucoseMgDl INTEGER, glucoseTimeslot STRING," +
      "source STRING," + "timeCreated DATETIME," + "measurementDate DATETIME," +
      "generationUpdated INTEGER)";
  /**
   * This unique index is what lets INSERT OR REPLACE find a conflicting row by uuid; SQLite then
   * deletes that row and inserts a new one, so a replaced entry gets a new id.
   */
  private static final String ADD_UUID_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "_uuid ON " + TABLE_NAME + "(uuid)";
  /**
   * Supports the per-day lookups, which filter on measurementDate equality.
   */
  private static final String ADD_MEASUREMENT_DATE_INDEX = "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_measurementDate ON " + TABLE_NAME +
                                                           "(measurementDate)";
  private static final String REMOVE_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

  /**
   * The %s slot takes the uuid literal produced by UuidUtils, and the six ? placeholders take the
   * remaining values in the listed column order.
   */
  private static final String INSERT_OR_REPLACE_TEMPLATE = "INSERT OR REPLACE INTO " + TABLE_NAME +
                                                           "\n  (uuid, glucoseMgDl, glucoseTimeslot, source, timeCreated, measurementDate, generationUpdated)" +
                                                           "\nVALUES\n  (%s, ?, ?, ?, ?, ?, ?)";

  /**
   * generationUpdated is not selected, so entries read back carry no replication generation.
   */
  private static final String SELECT_ENTRY_TEMPLATE =
      "SELECT uuid, glucoseMgDl, glucoseTimeslot, source, timeCreated, measurementDate FROM " + TABLE_NAME;
  private static final String DELETE_ENTRY_TEMPLATE = "DELETE FROM " + TABLE_NAME;
  private final ISQLiteDatabase database;

  public BloodGlucoseLogTable(ISQLiteDatabase database) {
    super();
    this.database = database;
  }

  public BloodGlucoseLogTable(Context context) {
    // Opens the shared writable database from NoomDatabase and wraps it so the rest of the class
    // only sees ISQLiteDatabase.
    this(new SimpleAndroidSQLiteWrapper(context, NoomDatabase.getInstance(context).getWritableDatabase()));
  }

  public static void createDatabaseTable(ISQLiteDatabase db) {
    // The table must exist before the two index statements run against it.
    db.executeSql(CREATE_TABLE_SQL);
    db.executeSql(ADD_UUID_INDEX);
    db.executeSql(ADD_MEASUREMENT_DATE_INDEX);
  }

  public static void removeDatabaseTable(ISQLiteDatabase db) {
    db.executeSql(REMOVE_TABLE_SQL);
  }

  // Client side API for inserting a row. Takes individual parameters instead of a BloodGlucoseLogEntry.
  public UUID insert(Calendar timeCreated, Calendar measurementDate, int glucoseMgDl, BloodGlucoseTimeSlot glucoseTimeslot,
                     BloodGlucoseLogSource source) {
    // A fresh random uuid per call means each call adds a new row; the uuid is returned so the
    // caller can later fetch or delete that row.
    UUID uuid = UUID.randomUUID();
    insertOrUpdateEntry(new BloodGlucoseLogEntry(uuid, glucoseMgDl, glucoseTimeslot, source, timeCreated, measurementDate), false);
    return uuid;
  }

  public void insertOrUpdateEntry(BloodGlucoseLogEntry logEntry, boolean isDownloadedFromServer) {
    // The flag is passed through so the database can pick the generation for local edits (false)
    // versus rows received from the server (true).
    int replicationGeneration = database.getReplicationGeneration(isDownloadedFromServer);

    String sql = String.format(INSERT_OR_REPLACE_TEMPLATE, UuidUtils.encodeToSqliteString(logEntry.getUuid()));
    // Parameter order must match the column list after uuid. Enums are stored by toString and read
    // back with valueOf, so that only round-trips while toString yields the constant name.
    String[] sqlParameters =
        {Integer.toString(logEntry.getGlucoseMgDl()), logEntry.getGlucoseTimeSlot().toString(), logEntry.getSource().toString(),
         SqlDateUtils.getSQLDateTimeString(logEntry.getTimeCreated()), SqlDateUtils.getSQLDateString(logEntry.getMeasurementDate()),
         Integer.toString(replicationGeneration)};
    database.executeSql(sql, sqlParameters);
  }

  public BloodGlucoseLogEntry getEntryByDay(Calendar day) {
    // measurementDate is stored as a date-only string, so the day is normalized to its start to
    // make the equality match for any time within that day.
    day = DateUtils.getBeginningOfDay(day);
    final String query = SELECT_ENTRY_TEMPLATE + " WHERE measurementDate = '%s' order by timeCreated desc";

    String sql = String.format(query, SqlDateUtils.getSQLDateString(day));
    ISQLiteCursor cursor = database.query(sql);
    BloodGlucoseLogEntry bloodGlucoseLogEntry = null;
    // Only the first row is read, which with the descending order is the most recently created
    // entry for the day; null when the day has none.
    if (cursor.moveToNext()) {
      bloodGlucoseLogEntry = createEntryFromRow(cursor);
    }
    cursor.close();
    return bloodGlucoseLogEntry;
  }

  public List<BloodGlucoseLogEntry> getAllEntriesByDay(Calendar day) {
    day = DateUtils.getBeginningOfDay(day);
    final String query = SELECT_ENTRY_TEMPLATE + " WHERE measurementDate = '%s' order by timeCreated desc";

    String sql = String.format(query, SqlDateUtils.getSQLDateString(day));
    ISQLiteCursor cursor = database.query(sql);
    List<BloodGlucoseLogEntry> retList = new ArrayList<>();
    // Every row for the day, newest first; an empty list when none match.
    while (cursor.moveToNext()) {
      retList.add(createEntryFromRow(cursor));
    }
    cursor.close();
    return retList;
  }

  public BloodGlucoseLogEntry getEntryByUuid(UUID uuid) {
    final String query = SELECT_ENTRY_TEMPLATE + " WHERE uuid = %s";

    // Uses the same uuid encoding as the insert path so the comparison matches the stored value.
    String sql = String.format(query, UuidUtils.encodeToSqliteString(uuid));
    ISQLiteCursor cursor = database.query(sql);
    BloodGlucoseLogEntry logEntry = null;
    if (cursor.moveToNext()) {
      logEntry = createEntryFromRow(cursor);
    }
    cursor.close();
    return logEntry;
  }

  @Override public JSONObject uuidToReplicationObject(UUID originatingUuid) throws JSONException {
    BloodGlucoseLogEntry bloodGlucoseLogEntry = getEntryByUuid(originatingUuid);
    // Returns null when no row has the uuid, so the caller gets no object to replicate.
    return (bloodGlucoseLogEntry == null ? null : new JSONObject(JsonUtils.toLocalDateTimeJson(bloodGlucoseLogEntry)));
  }

  public void deleteEntryByUuid(UUID uuid) {
    final String query = DELETE_ENTRY_TEMPLATE + " WHERE uuid = %s";

    String sql = String.format(query, UuidUtils.encodeToSqliteString(uuid));
    // Deleting a uuid that has no row changes nothing and raises no error here.
    database.executeSql(sql);
  }

  private BloodGlucoseLogEntry createEntryFromRow(ISQLiteCursor cursor) {
    // Columns are looked up by name, so the SELECT column order does not matter; valueOf throws
    // IllegalArgumentException if a stored enum name is unknown.
    UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(cursor.getColumnIndex("uuid")));
    int glucoseResultMgDl = cursor.getInt(cursor.getColumnIndex("glucoseMgDl"));
    BloodGlucoseTimeSlot glucoseTimeSlot = BloodGlucoseTimeSlot.valueOf(cursor.getString(cursor.getColumnIndex("glucoseTimeslot")));
    BloodGlucoseLogSource source = BloodGlucoseLogSource.valueOf(cursor.getString(cursor.getColumnIndex("source")));
    Calendar timeCreated = SqlDateUtils.getCalendarFromLocalDateTimeString(cursor.getString(cursor.getColumnIndex("timeCreated")));
    Calendar measurementDate = SqlDateUtils.getCalendarFromLocalDateString(cursor.getString(cursor.getColumnIndex("measurementDate")));
    return new BloodGlucoseLogEntry(uuid, glucoseResultMgDl, glucoseTimeSlot, source, timeCreated, measurementDate);
  }

  @Override public void executeInsertUpdateFromReplicatedObject(JSONObject jsonObject, UUID originatingUuid) {
    // Note: originatingUuid is not used since the insert is based on the uuid in the BloodGlucoseLogEntry.
    String jsonString = jsonObject.toString();
    BloodGlucoseLogEntry bloodGlucoseLogEntry = JsonUtils.fromLocalDateTimeJson(jsonString, BloodGlucoseLogEntry.class);
    if (bloodGlucoseLogEntry != null) {
      // A null parse result writes nothing; otherwise the row is stored with the downloaded flag
      // so it gets the server-side generation.
      insertOrUpdateEntry(bloodGlucoseLogEntry, true);
    }
  }

  @Override public String getTableName() {
    return TABLE_NAME;
  }

  @Override public String getReplicationRequestObjectName() {
    // Name under which these rows are requested from the replication service.
    return "bloodGlucoseLogEntry";
  }
}
