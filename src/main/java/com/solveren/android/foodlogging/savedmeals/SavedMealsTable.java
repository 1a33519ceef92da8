/*
 * Stores saved meals in an SQLite table, one row per meal, holding an auto-increment id, a uuid
 * blob, a save timestamp and the meal as JSON text. Writes go through insertSavedMeal, which
 * leaves the uuid and replication columns to CalorificDatabase.fillReplicationColumnValues. Reads
 * share one SELECT whose column order the row mapper depends on. The replication methods turn a
 * uuid into a JSON object for sending. Received objects are written back through insertSavedMeal
 * with downloadedFromServer set to true.
 */
package com.solveren.android.foodlogging.savedmeals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.savedmeals.SavedMealData;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replicated database table holding the saved meals.
 */
public class SavedMealsTable implements IReplicatedTable<JSONObject>
{
    public final static String TABLE_NAME = "SavedMeals";

    /**
     * createSavedMealDataFromRow reads columns by index 0 to 3, so this column order must not
     * change.
     */
    private final static String SELECT_SAVED_MEAL_TEMPLATE = "SELECT id, uuid, dateSaved, mealData FROM "
            + TABLE_NAME;

    private final CalorificDatabase database;

    public SavedMealsTable(CalorificDatabase database)
    {
        this.database = database;
    }

    public static SavedMealsTable getInstance(Context applicationContext)
    {
        return new SavedMealsTable(CalorificDatabase.getInstance(applicationContext));
    }

    public static void createDatabaseTable(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets this run against a database that already has the table; dateSaved is
        // filled by SQLite when an insert leaves it out.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "id INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
                + " uuid BLOB, "
                + " dateSaved DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + " mealData TEXT, "
                + " generationUpdated INTEGER "
                + ") ";

        db.execSQL(sql);
    }

    private void executeSQLWrite(String sql)
    {
        final SQLiteDatabase db = this.database.getWritableDatabase();
        db.execSQL(sql);
    }

    public long insertSavedMeal(SavedMealData mealData, boolean downloadedFromServer)
    {
        final SQLiteDatabase db = this.database.getWritableDatabase();
        final ContentValues vals = new ContentValues(5);

        // Only mealData is set here; the remaining columns come from fillReplicationColumnValues,
        // which receives the meal's uuid and whether it arrived from the server.
        vals.put("mealData", mealData.getMealDataAsJson());
        database.fillReplicationColumnValues(vals, mealData.getUuid(), TABLE_NAME, downloadedFromServer);

        // SQLiteDatabase.replace inserts the row, or replaces a row it conflicts with on a
        // constraint, and returns the new row id, or -1 on error.
        final long savedMealId = db.replace(TABLE_NAME, "", vals);
        return savedMealId;
    }

    public void removeSavedMeal(long savedMealId)
    {
        // Deleting an id that has no row affects nothing and raises no error.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = " + savedMealId;
        executeSQLWrite(sql);
    }

    public Map<String, SavedMealData> getSavedMeals()
    {
        final Map<String, SavedMealData> savedMeals = new LinkedHashMap<String, SavedMealData>();
        // Rows arrive newest id first, and the LinkedHashMap keeps that order, keyed by meal name.
        // If ids 5 and 3 are both named "Lunch", the entry stays at id 5's position but ends up
        // holding row 3's data, because the later put replaces the value without moving the key.
        String sql = SELECT_SAVED_MEAL_TEMPLATE + " order by id desc;";

        final Cursor q = database.getReadableDatabase().rawQuery(sql, null);

        while (q.moveToNext()) {
            SavedMealData savedMeal = createSavedMealDataFromRow(q);
            savedMeals.put(savedMeal.getMealName(), savedMeal);
        }
        q.close();

        return savedMeals;
    }

    private static SavedMealData createSavedMealData(
            final long savedMealId,
            final UUID uuid,
            final Calendar dateSaved,
            final String rawMealData)
    {
        final SavedMealData mealData = new SavedMealData();
        mealData.setId(savedMealId);
        mealData.setUuid(uuid);
        mealData.setDateSaved(dateSaved);
        mealData.populateMealDataFromJsonString(rawMealData);
        return mealData;
    }

    private SavedMealData createSavedMealDataFromRow(Cursor c)
    {
        final UUID uuid = UuidUtils.uuidFromBytes(c.getBlob(1));
        final Calendar dateSaved = SqlDateUtils.getCalendarFromLocalDateTimeString(c.getString(2));

        return createSavedMealData(c.getLong(0), uuid, dateSaved, c.getString(3));
    }

    public SavedMealData getSavedMealData(long savedMealId)
    {
        // Returns the first matching row, or null when no row has this id.
        String sql = SELECT_SAVED_MEAL_TEMPLATE + " WHERE id = " + savedMealId;
        final Cursor q = database.getReadableDatabase().rawQuery(sql, null);
        SavedMealData savedMealData = null;
        if (q.moveToNext()) {
            savedMealData = createSavedMealDataFromRow(q);
        }
        q.close();

        return savedMealData;
    }

    public SavedMealData getSavedMealData(UUID uuid)
    {
        String sql = SELECT_SAVED_MEAL_TEMPLATE + " WHERE uuid = " + UuidUtils.encodeToSqliteString(uuid);
        final Cursor q = database.getReadableDatabase().rawQuery(sql, null);
        SavedMealData savedMealData = null;
        if (q.moveToNext()) {
            savedMealData = createSavedMealDataFromRow(q);
        }
        q.close();

        return savedMealData;
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    protected CalorificDatabase getDatabase()
    {
        return database;
    }


    @Override
    public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException
    {
        // A uuid with no stored row yields null instead of an empty object.
        final SavedMealData data = getSavedMealData(uuid);
        final JSONObject result;
        if (data == null) {
            result = null;
        } else {
            result = new JSONObject();
            data.toJsonObject(result);
        }
        return result;
    }

    @Override
    public void executeInsertUpdateFromReplicatedObject(JSONObject json, UUID uuid)
    {
        // A JSONException is only printed, so a malformed object is dropped and no row is written.
        try {
            final SavedMealData data = SavedMealData.fromJsonObject(json);
            insertSavedMeal(data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getReplicationRequestObjectName()
    {
        return "savedMeal";
    }
}
