/*
 * Stores named settings as text in one SQLite table and exposes them to replication through
 * IReplicatedTable. Every write goes through insertSetting, which reuses the uuid of any row that
 * already holds the name and then replaces that row, so a name keeps one replication identity
 * across updates. Reads turn cursor rows into Setting objects and drop rows whose name is not a
 * known SettingName. Typed helpers convert booleans, counters, plain values and Calendar values to
 * and from the stored string. For replication, a setting is looked up by uuid to be sent, and
 * received JSON goes back through the same insert path with the downloaded flag set.
 */
package com.lorbebex.calorific;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*
    This procedure implements a simple key-value access to setting entries
 */
public class SettingsTable implements IReplicatedTable<JSONObject> {

	/**
	 * Used in every SQL statement here and returned as the replication table name.
	 */
	public static final String TABLE_NAME = "Settings";
	
	/**
	 * The column order here fixes the cursor indexes that createSettingFromRow reads;
	 * getSetting(UUID) repeats the same order in its own query.
	 */
	private static final String SELECT_SETTING_TEMPLATE = "SELECT id, uuid, name, value FROM " + TABLE_NAME;
	/**
	 * The setting name is filled in by String.format and placed inside single quotes.
	 */
	private static final String DELETE_SETTING_TEMPLATE = "DELETE FROM " + TABLE_NAME + " WHERE name = '%s';";

	/**
	 * Supplies the readable and writable handles, and the replication column values for each
	 * write.
	 */
	private final CalorificDatabase database;

	public SettingsTable(CalorificDatabase db)
	{
		this.database = db;
	}

	/**
	 * Builds a new SettingsTable on every call, around whatever CalorificDatabase.getInstance
	 * returns for the context.
	 */
	public static SettingsTable getInstance(Context context) {
		return new SettingsTable(CalorificDatabase.getInstance(context));
	}

    /**
     * Because of UNIQUE ON CONFLICT REPLACE on name, inserting an existing name removes the older
     * row, so there is at most one row per name; IF NOT EXISTS lets this run against an existing
     * database without error.
     */
    public static void createDatabaseTable(SQLiteDatabase db) {
		String createTableSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
								" id INTEGER PRIMARY KEY ASC AUTOINCREMENT, "+
								" uuid BLOB, "+
								" name TEXT UNIQUE ON CONFLICT REPLACE, "+
								" value TEXT, "+
                                " generationUpdated INTEGER"+
								") ";
		db.execSQL(createTableSQL);
	}

	/**
	 * Local write, so false is passed as the downloaded-from-server flag to
	 * fillReplicationColumnValues.
	 */
	public void saveSetting(Setting setting) {
        insertSetting(setting, false);
	}

    /**
     * Returns the row id from SQLiteDatabase.replace, which is -1 if the insert fails.
     */
    public long insertSettingFromReplication(Setting setting) {
        return insertSetting(setting, true);
    }

    /**
     * The old row is looked up first so its uuid is carried over. The replaced row then keeps its
     * replication identity. A name with no row passes the setting's own uuid, such as the one
     * received from the server.
     */
    private long insertSetting(Setting setting, boolean isDownloadedFromServer) {
        Setting oldSetting = getSetting(setting.name);
        UUID uuid = oldSetting == null ? setting.uuid : oldSetting.uuid;
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues(5);
        values.put("name", setting.name.toString());
        values.put("value", setting.value);
        database.fillReplicationColumnValues(values, uuid, TABLE_NAME, isDownloadedFromServer);
        // replace deletes any row with this name and inserts a new one, so the autoincrement id
        // changes on every save; the new id is written back into the passed setting.
        long rowId = db.replace(TABLE_NAME, "", values);
        setting.rowId = rowId;
        return rowId;
    }

    /**
     * A missing setting starts at "1", and a stored "4" becomes "5". If the stored value does not
     * parse as an int, parseInt throws before the increment, so counter stays 1 and the value is
     * reset to "1".
     */
    public void incrementSettingCounter(Setting.SettingName settingName) {
        Setting oldSetting = getSetting(settingName);

        if (oldSetting == null)
        {
            saveSetting(new Setting(settingName, "1"));
        }
        else
        {
            int counter = 1;
            try {
                counter = Integer.parseInt(oldSetting.value);
                counter++;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            oldSetting.value = "" + counter;
            saveSetting(oldSetting);
        }
    }

    /**
     * Matches the uuid blob against the literal from UuidUtils.encodeToSqliteString. Returns null
     * when no row matches or when the row's name is no longer a SettingName.
     */
    public Setting getSetting(UUID uuid) {
        final String TEMPLATE = "SELECT id, uuid, name, value FROM " + TABLE_NAME + " WHERE uuid = ";
        String sqlQuery = TEMPLATE + UuidUtils.encodeToSqliteString(uuid);
        SQLiteDatabase db = null;
        Setting setting = null;
        db = database.getReadableDatabase();
        Cursor c = db.rawQuery(sqlQuery, null);
        if ( c.moveToNext() ) {
            setting = createSettingFromRow(c);
        }
        c.close();
        return setting;
    }


    /**
     * Names are unique, so at most one row can match; null means the row is absent or was rejected
     * by createSettingFromRow.
     */
    public Setting getSetting(Setting.SettingName name)
	{
		String sqlQuery = SELECT_SETTING_TEMPLATE +
								String.format(" WHERE name = '%s'", name.toString());
		SQLiteDatabase db = null;
        Setting setting = null;
		db = database.getReadableDatabase();
		Cursor c = db.rawQuery(sqlQuery, null);
		if ( c.moveToNext() ) {
        setting = createSettingFromRow(c);
		}
		c.close();
		return setting;		
	}

	/**
	 * Any stored value other than "true" (case ignored) gives false; the default applies only when
	 * there is no row.
	 */
	public boolean getBooleanSetting(Setting.SettingName name, boolean defaultValeu) {
        Setting stringSetting = getSetting(name);
        return (stringSetting != null) ? Boolean.parseBoolean(stringSetting.value) : defaultValeu;
	}

    /**
     * The value is stored as String.valueOf(objectValue), so a null value is stored as the text
     * "null".
     */
    public <T> void saveSettingsValue(Setting.SettingName settingName, T objectValue) {
        saveSetting(new Setting(settingName, String.valueOf(objectValue)));
    }

    /**
     * The default is returned only when there is no row; a stored value goes to SqlDateUtils
     * without any format check.
     */
    public Calendar getCalendarSetting(Setting.SettingName name, Calendar defaultValue) {
        Setting setting = getSetting(name);
        return setting != null ? SqlDateUtils.getCalendarFromLocalDateTimeString(setting.value) : defaultValue;
    }

    /**
     * When the argument's static type is Calendar, this overload is chosen over the generic one,
     * so the value is stored in the SqlDateUtils date-time form.
     */
    public void saveSettingsValue(Setting.SettingName settingName, Calendar calendarDateTimeValue) {
        saveSetting(new Setting(settingName, SqlDateUtils.getSQLDateTimeString(calendarDateTimeValue)));
    }

	/**
	 * Rows whose name cannot be mapped are skipped, and an empty table gives an empty list.
	 */
	public List<Setting> getAllSettings() 	{
        List<Setting> result = new LinkedList<Setting>();
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor c = db.rawQuery(SELECT_SETTING_TEMPLATE, null);
		while ( c.moveToNext() ) {
            Setting setting = createSettingFromRow(c);
            if (setting != null)
            {
                result.add(setting);
            }
        }
		c.close();
		return result;		
	}

    /**
     * Returns null for a row whose stored name is not a current SettingName; every caller treats
     * that as if the setting were absent.
     */
    private Setting createSettingFromRow(Cursor c) {
        Setting setting;// Order of fields is defined by the order of selection: id, uuid, name, value
        long rowId = c.getLong(0);
        UUID uuid = UuidUtils.uuidFromBytes(c.getBlob(1));
        Setting.SettingName name = Setting.SettingName.safeValueOf(c.getString(2));
        String value = c.getString(3);
        setting = name == null ? null : new Setting(rowId, uuid, name, value);
        return setting;
    }

    /**
     * Deleting a name that has no row changes nothing.
     */
    public void deleteSetting(Setting.SettingName name) {
		String sqlQuery = String.format(DELETE_SETTING_TEMPLATE, name.toString());
        SQLiteDatabase db = database.getWritableDatabase();
		db.execSQL(sqlQuery);		
	}

    /**
     * Returns null when no row with this uuid is found.
     */
    @Override
    public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException {
        Setting setting = getSetting(uuid);
        return setting == null ? null : setting.toJsonObject();
    }

    @Override
    public void executeInsertUpdateFromReplicatedObject(JSONObject replicationObject, UUID objectUuid) {
        Setting setting = Setting.fromJsonObject(replicationObject);
        if (setting != null) {
            insertSettingFromReplication(setting);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getReplicationRequestObjectName() {
        return "setting";
    }
}
