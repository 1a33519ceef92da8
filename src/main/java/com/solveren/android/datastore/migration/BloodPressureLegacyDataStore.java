/*
 * Reads all rows of the legacy BloodPressureLog table and maps each into a BloodPressureLogEntry.
 * One readable handle from NoomDatabase serves both the sqlite_master existence check and the
 * select. An empty list is returned when the table does not exist. Heart rate is optional: a NULL
 * column becomes a null Integer, while systolic and diastolic are read as plain ints.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.bloodpressure.model.BloodPressureLogEntry;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

public class BloodPressureLegacyDataStore {
    private static final String SELECT_ALL_BLOOD_PRESSURE_MEASUREMENT =
            "  SELECT uuid, systolicMMHg, diastolicMMHg, heartRateBPM, source, timeCreated" +
                    "    FROM BloodPressureLog";

    private static final String BLOOD_PRESSURE_LOG_TABLE_EXISTENCE_CHECK_QUERY =
            "SELECT name " +
                    "  FROM sqlite_master WHERE type='table' AND name='BloodPressureLog'";

    /**
     * Only the NoomDatabase instance is kept; a readable handle is requested on each call to
     * getAllBloodPressureLogEntries.
     */
    private NoomDatabase database;

    public BloodPressureLegacyDataStore(@Nonnull Context appContext) {
        database = NoomDatabase.getInstance(appContext);
    }

    @Nonnull
    public List<BloodPressureLogEntry> getAllBloodPressureLogEntries() {
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        if (!isLegacyTableExists(readableDatabase)) {
            return Collections.emptyList();
        }

        Cursor cursor = readableDatabase.rawQuery(SELECT_ALL_BLOOD_PRESSURE_MEASUREMENT, null);

        return createBloodPressureLogEntriesFromRows(cursor);
    }

    private boolean isLegacyTableExists(SQLiteDatabase database) {
        Cursor rows = database.rawQuery(BLOOD_PRESSURE_LOG_TABLE_EXISTENCE_CHECK_QUERY, null);
        // The finally block closes the check cursor even if moveToNext throws.
        try {
            return rows.moveToNext();
        } finally {
            rows.close();
        }
    }

    @Nonnull
    private List<BloodPressureLogEntry> createBloodPressureLogEntriesFromRows(@Nonnull Cursor cursor) {
        List<BloodPressureLogEntry> result = new ArrayList<>();
        // The cursor is consumed to the end and closed before returning, so callers must not read
        // it again.
        while (cursor.moveToNext()) {
            result.add(createBloodPressureLogEntryFromRow(cursor));
        }

        cursor.close();

        return result;
    }

    @Nonnull
    private BloodPressureLogEntry createBloodPressureLogEntryFromRow(@Nonnull Cursor cursor) {
        UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(cursor.getColumnIndex("uuid")));
        int systolicMMHg = cursor.getInt(cursor.getColumnIndex("systolicMMHg"));
        int diastolicMMHg = cursor.getInt(cursor.getColumnIndex("diastolicMMHg"));

        Integer heartRate = null;
        // getInt cannot return null, so this isNull check is what lets a missing heart rate stay
        // null rather than become a number.
        if (!cursor.isNull(cursor.getColumnIndex("heartRateBPM"))) {
            heartRate = cursor.getInt(cursor.getColumnIndex("heartRateBPM"));
        }

        // valueOf throws if the stored source text is not an exact constant name, which stops the
        // whole read.
        BloodPressureLogEntry.BloodPressureLogSource source = BloodPressureLogEntry.BloodPressureLogSource.valueOf(cursor.getString(cursor.getColumnIndex("source")));
        Calendar timeCreated = SqlDateUtils.getCalendarFromLocalDateTimeString(cursor.getString(cursor.getColumnIndex("timeCreated")));

        return new BloodPressureLogEntry(uuid, systolicMMHg, diastolicMMHg, heartRate, source, timeCreated);
    }
}
