/*
 * Reads every row of the legacy BloodGlucoseLog table from the app's SQLite database and rebuilds
 * BloodGlucoseLogEntry objects from them. It first asks sqlite_master whether the table exists.
 * When it does not, an empty list comes back instead of a failing select. Each row is then mapped
 * column by column into one entry.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.android.common.sqlite.SimpleAndroidSQLiteWrapper;
import com.solveren.common.database.ISQLiteCursor;
import com.solveren.common.database.ISQLiteDatabase;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

public class BloodGlucoseLegacyDataStore {

    private static final String SELECT_ALL_BLOOD_GLUCOSE_MEASUREMENTS =
            "  SELECT uuid, glucoseMgDl, glucoseTimeslot, source, timeCreated, measurementDate" +
                    "    FROM BloodGlucoseLog";

    /**
     * Yields one row when a table named BloodGlucoseLog exists and none otherwise.
     */
    private static final String BLOOD_GLUCOSE_LOG_TABLE_EXISTENCE_CHECK_QUERY =
            "SELECT name " +
                    "  FROM sqlite_master WHERE type='table' AND name='BloodGlucoseLog'";

    private ISQLiteDatabase database;

    public BloodGlucoseLegacyDataStore(@Nonnull Context applicationContext) {
        // Wraps NoomDatabase's writable handle in the ISQLiteDatabase interface that both queries
        // below go through.
        database = new SimpleAndroidSQLiteWrapper(applicationContext, NoomDatabase.getInstance(applicationContext).getWritableDatabase());
    }

    @Nonnull
    public List<BloodGlucoseLogEntry> getAllBloodGlucoseLogEntries() {
        if (!isLegacyTableExists()) {
            return Collections.emptyList();
        }

        ISQLiteCursor cursor = database.query(SELECT_ALL_BLOOD_GLUCOSE_MEASUREMENTS, null);

        return createBloodGlucoseLogEntriesFromRows(cursor);
    }

    private boolean isLegacyTableExists () {
        ISQLiteCursor rows = database.query(BLOOD_GLUCOSE_LOG_TABLE_EXISTENCE_CHECK_QUERY, null);
        // moveToNext is true only when the check query found a row; the cursor is closed before
        // the result is returned.
        boolean exists = rows.moveToNext();
        rows.close();
        return exists;
    }

    @Nonnull
    private List<BloodGlucoseLogEntry> createBloodGlucoseLogEntriesFromRows(@Nonnull ISQLiteCursor cursor) {
        List<BloodGlucoseLogEntry> result = new ArrayList<>();
        // The cursor is read to the end and closed here, so the caller must not use it afterwards.
        while (cursor.moveToNext()) {
            result.add(createBloodGlucoseLogEntryFromRow(cursor));
        }

        cursor.close();

        return result;
    }

    @Nonnull
    private BloodGlucoseLogEntry createBloodGlucoseLogEntryFromRow(@Nonnull ISQLiteCursor cursor) {
        UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(cursor.getColumnIndex("uuid")));
        int glucoseMgDl = cursor.getInt(cursor.getColumnIndex("glucoseMgDl"));
        // Enum valueOf requires the stored text to match a constant name exactly; any other text
        // throws and aborts the whole read, as does the source column below.
        BloodGlucoseLogEntry.BloodGlucoseTimeSlot glucoseTimeslot = BloodGlucoseLogEntry.BloodGlucoseTimeSlot.valueOf(cursor.getString(cursor.getColumnIndex("glucoseTimeslot")));
        BloodGlucoseLogEntry.BloodGlucoseLogSource source = BloodGlucoseLogEntry.BloodGlucoseLogSource.valueOf(cursor.getString(cursor.getColumnIndex("source")));
        // timeCreated is parsed as a date-time string, while measurementDate is parsed as a
        // date-only string.
        Calendar timeCreated = SqlDateUtils.getCalendarFromLocalDateTimeString(cursor.getString(cursor.getColumnIndex("timeCreated")));
        Calendar measurementDate = SqlDateUtils.getCalendarFromLocalDateString(cursor.getString(cursor.getColumnIndex("measurementDate")));

        return new BloodGlucoseLogEntry(uuid, glucoseMgDl, glucoseTimeslot, source, timeCreated, measurementDate);
    }
}
