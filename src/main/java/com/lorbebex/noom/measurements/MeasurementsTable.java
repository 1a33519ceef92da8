/*
 * Stores measurement entries in the Measurements SQLite table and exposes them to replication
 * through IReplicatedTable. Writes go through insertMeasurementEntry, which packs an entry into
 * ContentValues with the UUID as a byte array, the type as its enum ordinal and both times as SQL
 * datetime strings. Each read runs a query whose column order (uuid, type, metricValue,
 * timeOfMeasurement, clientTimeInserted) matches the fixed indexes in
 * createMeasurementEntryFromCursor. The replication callbacks convert between rows and JSON by way
 * of MeasurementEntry's JSON methods.
 */
package com.lorbebex.noom.measurements;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementsTable implements IReplicatedTable<JSONObject> {

    public static final String TABLE_NAME = "Measurements";

    /**
     * In each template, %s is filled with the type's ordinal, for example WHERE type = 1 for
     * WEIGHT.
     */
    private static final String SELECT_MEASUREMENTS_FOR_TYPE_TEMPLATE = "SELECT uuid, type, metricValue, timeOfMeasurement, clientTimeInserted FROM Measurements WHERE type = %s ORDER BY timeOfMeasurement ASC";
    private static final String SELECT_MEASUREMENT_TEMPLATE = "SELECT uuid, type, metricValue, timeOfMeasurement, clientTimeInserted FROM Measurements";
    private static final String SELECT_LATEST_MEASUREMENT_TEMPLATE = "SELECT uuid, type, metricValue, timeOfMeasurement, clientTimeInserted FROM Measurements WHERE type = %s ORDER BY timeOfMeasurement DESC LIMIT 1";
    private static final String SELECT_EARLIEST_MEASUREMENT_TEMPLATE = "SELECT uuid, type, metricValue, timeOfMeasurement, clientTimeInserted FROM Measurements WHERE type = %s ORDER BY timeOfMeasurement ASC LIMIT 1";
    private static final String DELETE_MEASUREMENT_ROW_TEMPLATE = "DELETE FROM Measurements WHERE uuid = %s";

    private NoomDatabase database;

    /**
     * The type column is declared VARCHAR but receives the enum ordinal. generationUpdated is not
     * among the five entry fields written below.
     */
    public static void createDatabaseTable(SQLiteDatabase database) {

        String tableDefinition = "CREATE TABLE Measurements (" +
                               "id INTEGER PRIMARY KEY ASC AUTOINCREMENT, " +
                               " uuid BLOB, " +
                               " type VARCHAR(50), " +
                               " metricValue FLOAT, " +
                               " timeOfMeasurement DATETIME, " +
                               " clientTimeInserted DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                               " generationUpdated INTEGER) ";

        database.execSQL(tableDefinition);
    }

    private MeasurementsTable (NoomDatabase database) {
        this.database = database;
    }

    /**
     * Returns a new wrapper on each call, each one around the database object that
     * NoomDatabase.getInstance returns.
     */
    public static MeasurementsTable getInstance (Context appContext) {
        return new MeasurementsTable(NoomDatabase.getInstance(appContext));
    }

    public void insertMeasurementEntryFromReplication (MeasurementEntry entry) {
        insertMeasurementEntry(entry, true);
    }

    /**
     * isDownloadedFromServer is passed on with the values, the UUID and the table name to
     * fillReplicationColumnValues before the write. Replication inserts set it to true.
     */
    public void insertMeasurementEntry(MeasurementEntry entry, boolean isDownloadedFromServer) {
        // note the db is modifiable
        SQLiteDatabase db = database.getWritableDatabase();

        // build the requisite entries
        ContentValues values = new ContentValues(5);
        values.put("uuid", UuidUtils.encodeToByteArray(entry.getUuid()));
        // Stores the ordinal, so reordering MeasurementType would change the meaning of rows
        // already stored.
        values.put("type", entry.type.ordinal());
        values.put("metricValue", entry.metricValue);
        values.put("timeOfMeasurement", SqlDateUtils.getSQLDateTimeString(entry.timeOfMeasurement));
        values.put("clientTimeInserted", SqlDateUtils.getSQLDateTimeString(entry.clientTimeInserted));

        // add on generation values
        database.fillReplicationColumnValues(values,entry.getUuid(), TABLE_NAME, isDownloadedFromServer);

        // finally, execute the insert statement
        db.replace(TABLE_NAME, "",  values);
    }

    public List<MeasurementEntry> getAllMeasurementEntriesForType(MeasurementType type) {

        SQLiteDatabase db = database.getReadableDatabase();

        // Rows come back oldest first because of the ORDER BY in the template, and an empty list
        // means no rows of that type.
        String query = String.format(SELECT_MEASUREMENTS_FOR_TYPE_TEMPLATE, type.ordinal());

        Cursor c = db.rawQuery(query, null);
        ArrayList<MeasurementEntry> measurementEntries = new ArrayList<MeasurementEntry>();
        while (c.moveToNext()) {
            MeasurementEntry entry = createMeasurementEntryFromCursor(c);
            measurementEntries.add(entry);
        }
        c.close();
        return measurementEntries;
    }



    /**
     * Static, and relies only on the column positions. Any query passed to it must select the five
     * columns in this order.
     */
    public static MeasurementEntry createMeasurementEntryFromCursor(Cursor c) {
        UUID uuid = UuidUtils.uuidFromBytes(c.getBlob(0));
        // Turns the stored ordinal back into the enum by index, for example 0 gives WAIST and 1
        // gives WEIGHT.
        MeasurementType type = MeasurementType.values()[c.getInt(1)];
        float metricValue = c.getFloat(2);
        Calendar timeOfMeasurment = SqlDateUtils.getCalendarFromLocalDateTimeString(c.getString(3));
        Calendar clientTimeInserted = SqlDateUtils.getCalendarFromLocalDateTimeString(c.getString(4));

        return new MeasurementEntry(uuid, type, metricValue,timeOfMeasurment, clientTimeInserted);
    }

    public void deleteAllMeasurementEntries() {
        database.getWritableDatabase().delete(TABLE_NAME,null,null);
    }

    public void removeMeasurementEntryRow(UUID uuid) {
        SQLiteDatabase db = database.getReadableDatabase();

        // The UUID is encoded by UuidUtils into a literal for comparison against the blob column.
        String query = String.format(DELETE_MEASUREMENT_ROW_TEMPLATE, UuidUtils.encodeToSqliteString(uuid));
        db.execSQL(query);

    }

    public MeasurementEntry getLatestMeasurementEntryForType(MeasurementType type) {
        SQLiteDatabase db = database.getReadableDatabase();

        // LIMIT 1 with descending time yields at most one row, so the loop leaves either that row
        // or null when no measurement of the type exists.
        String query = String.format(SELECT_LATEST_MEASUREMENT_TEMPLATE, type.ordinal());

        Cursor c = db.rawQuery(query, null);
        MeasurementEntry entry = null;
        while (c.moveToNext()) {
            entry = createMeasurementEntryFromCursor(c);
        }
        c.close();
        return entry;
    }

    public MeasurementEntry getEarliestMeasurementEntryForType(MeasurementType type) {
        SQLiteDatabase db = database.getReadableDatabase();

        // Same approach as the latest lookup, with ascending order, so the oldest entry or null is
        // returned.
        String query = String.format(SELECT_EARLIEST_MEASUREMENT_TEMPLATE, type.ordinal());

        Cursor c = db.rawQuery(query, null);
        MeasurementEntry entry = null;
        while (c.moveToNext()) {
            entry = createMeasurementEntryFromCursor(c);
        }
        c.close();
        return entry;
    }
    
    public MeasurementEntry getMeasurementEntry(UUID uuidToMatch) {
        SQLiteDatabase db = database.getReadableDatabase();

        String query = SELECT_MEASUREMENT_TEMPLATE + " WHERE uuid = " + UuidUtils.encodeToSqliteString(uuidToMatch);

        Cursor c = db.rawQuery(query, null);
        MeasurementEntry measurementEntry = null;
        // Only the first matching row is used, and null is returned when the UUID is not in the
        // table.
        if (c.moveToNext()) {
            measurementEntry = createMeasurementEntryFromCursor(c);
        }
        c.close();
        return measurementEntry;
    }


    @Override
    public JSONObject uuidToReplicationObject (UUID uuid) throws JSONException {
        // A missing row yields null instead of an empty object.
        MeasurementEntry entry = getMeasurementEntry(uuid);

        JSONObject ret;
        if (entry == null) {
            ret = null;
        } else {
            ret = new JSONObject();
            entry.toJsonObject(ret);
        }
        return ret;
    }

    @Override
    public void executeInsertUpdateFromReplicatedObject (JSONObject replicatedObject, UUID keyUuid) {
        try {
            // Starting from a default entry means keys absent from the replicated JSON get a
            // random UUID and the current insert time.
            MeasurementEntry entry = new MeasurementEntry();
            entry.fromJsonObject(replicatedObject);

            insertMeasurementEntryFromReplication (entry);
        } catch (JSONException e) {
            // Parse failures are printed and the object is skipped, so replication carries on
            // without stopping.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getReplicationRequestObjectName() {
        return "measurementEntry";
    }
}
