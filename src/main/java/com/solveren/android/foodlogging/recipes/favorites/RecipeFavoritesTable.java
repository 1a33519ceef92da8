/*
 * Stores which recipes are marked as favorites in a SQLite table and exposes the rows to
 * replication. setFavorite inserts or deletes rows by recipe UUID, while isFavorite and
 * getFavoriteUuids read them. Replication reads a row as JSON by its entry UUID and writes
 * incoming JSON through the same insert path with the downloaded flag set. UUIDs are stored as
 * blobs and put into SQL text through UuidUtils encoding; recipeUuid is unique, so a recipe has at
 * most one row.
 */
package com.solveren.android.foodlogging.recipes.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.CalorificDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeFavoritesTable implements IReplicatedTable<JSONObject> {

    public static final String TABLE_NAME = "RecipeFavorites";
    /**
     * Shared by every operation here; each call opens a readable or writable handle from it.
     */
    private final CalorificDatabase database;

    private static final String SELECT_TEMPLATE =
            "SELECT addedId, uuid, recipeUuid, timeInserted FROM " + TABLE_NAME;
    /**
     * Each of these query prefixes expects an encoded UUID appended directly after the equals
     * sign.
     */
    private static final String QUERY_SELECT_BY_UUID =
            SELECT_TEMPLATE + " WHERE uuid = ";
    private static final String QUERY_SELECT_BY_RECIPE_UUID =
            SELECT_TEMPLATE + " WHERE recipeUuid = ";
    private static final String DELETE_BY_RECIPE_UUID_WHERE_CLAUSE = 
            "recipeUuid = ";

    public RecipeFavoritesTable(CalorificDatabase database) {
        this.database = database;
    }
    public static RecipeFavoritesTable getInstance(Context appContext) {
        return new RecipeFavoritesTable(CalorificDatabase.getInstance(appContext));
    }
    
    public static void createDatabaseTable(SQLiteDatabase db) {
        // addedId is the local row key and uuid identifies the entry for replication;
        // generationUpdated is never selected by the queries here.
        String createTableSQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                        + "addedId INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
                        + " uuid BLOB, "
                        + " recipeUuid BLOB UNIQUE, "
                        + " timeInserted DATETIME, "
                        + " generationUpdated INTEGER"
                        + ") ";
        db.execSQL(createTableSQL);
    }

    /**
     * Returns recipe UUIDs, not entry UUIDs, one for each row; an empty table gives an empty list.
     */
    public List<UUID> getFavoriteUuids() {
        SQLiteDatabase database = getDatabase().getReadableDatabase();
        Cursor cursor = database.rawQuery(SELECT_TEMPLATE, null);
        List<UUID> result = new ArrayList<UUID>(cursor.getCount());

        int recipeUuidIndex = cursor.getColumnIndex("recipeUuid");
        while (cursor.moveToNext()) {
            byte[] uuidBytes = cursor.getBlob(recipeUuidIndex);
            UUID recipeUuid = UuidUtils.uuidFromBytes(uuidBytes);
            result.add(recipeUuid);
        }
        cursor.close();

        return result;
    }

    public boolean isFavorite(UUID recipeUuid) {
        SQLiteDatabase databaseRead = this.database.getReadableDatabase();
        Cursor cursor = databaseRead.rawQuery(
                QUERY_SELECT_BY_RECIPE_UUID + UuidUtils.encodeToSqliteString(recipeUuid),
                null);
        // Any matching row counts, and the unique recipeUuid column keeps the count at zero or
        // one.
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public void setFavorite(UUID recipeUuid, boolean favoriteValue) {
        if (favoriteValue) {
            // change to favorite, add to database
            RecipeFavoritesEntry entry = new RecipeFavoritesEntry(null, recipeUuid, Calendar.getInstance());
            // A new local favorite has no entry UUID yet; insertRecipeFavoritesEntry passes that
            // null on to fillReplicationColumnValues.
            insertRecipeFavoritesEntry(entry, false);
        } else {
            // not a favorite, remove from database

            // Ensure the UUID is correctly encoded into something that we can put inside the SQL WHERE clause
            String recipeUuidEncoded = UuidUtils.encodeToSqliteString(recipeUuid);
            String whereClause = DELETE_BY_RECIPE_UUID_WHERE_CLAUSE + recipeUuidEncoded;
            // Deleting a recipe that is not a favorite matches no rows and changes nothing.
            this.database.getWritableDatabase().delete(TABLE_NAME, whereClause, null);
        }
    }

    /**
     * isDownloadedFromServer is true only for rows written from replicated JSON; it goes to the
     * database's replication column filler along with the entry UUID and table name.
     */
    private void insertRecipeFavoritesEntry(RecipeFavoritesEntry recipeFavorite, boolean isDownloadedFromServer) {
        ContentValues values = new ContentValues();
        values.put("recipeUuid", UuidUtils.encodeToByteArray(recipeFavorite.getRecipeUuid()));
        if (recipeFavorite.getTimeInserted() != null) {
            values.put("timeInserted", SqlDateUtils.getSQLDateTimeString(recipeFavorite.getTimeInserted()));
        }
        CalorificDatabase database = getDatabase();
        database.fillReplicationColumnValues(values, recipeFavorite.getUuid(), TABLE_NAME, isDownloadedFromServer);
        SQLiteDatabase databaseWrite = database.getWritableDatabase();
        // REPLACE on the unique recipeUuid removes any existing row for that recipe before
        // inserting, so marking a recipe twice leaves one row with a new addedId.
        databaseWrite.replace(TABLE_NAME, "", values);
    }

    public RecipeFavoritesEntry getRecipeFavoriteEntry(UUID uuid) {
        SQLiteDatabase database = getDatabase().getReadableDatabase();
        Cursor cursor = database.rawQuery(QUERY_SELECT_BY_UUID + UuidUtils.encodeToSqliteString(uuid), null);
        RecipeFavoritesEntry result = null;
        // Only the first match is read; null means no row has this entry UUID.
        if (cursor.moveToNext()) {
            result = createRecipeFavoritesEntryFromRow(cursor);
        }
        cursor.close();
        return result;
    }

    private RecipeFavoritesEntry createRecipeFavoritesEntryFromRow(Cursor cursor) {
        UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(cursor.getColumnIndex("uuid")));
        UUID recipeUuid = UuidUtils.uuidFromBytes(cursor.getBlob(cursor.getColumnIndex("recipeUuid")));
        // timeInserted holds the SQL datetime string that insertRecipeFavoritesEntry wrote and is
        // turned back into a Calendar here.
        Calendar timeInserted = SqlDateUtils.getCalendarFromLocalDateTimeString(cursor.getString(cursor.getColumnIndex("timeInserted")));
        return new RecipeFavoritesEntry(uuid, recipeUuid, timeInserted);
    }

    protected CalorificDatabase getDatabase() {
        return this.database;
    }


    // IReplicatedTable implementation
    @Override
    public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException {
        // Null is returned when no row has the given UUID.
        JSONObject replicationObject;
        RecipeFavoritesEntry recipeFavoritesData = getRecipeFavoriteEntry(uuid);
        if (recipeFavoritesData == null) {
            replicationObject = null;
        } else {
            replicationObject = new JSONObject();
            recipeFavoritesData.toJsonObject(replicationObject);
        }
        return replicationObject;
    }

    @Override
    public void executeInsertUpdateFromReplicatedObject(JSONObject jsonObject, UUID explicitUuid) {
        // we ignore the given explicitUuid here because the replicated JSON representation contains a UUID field
        // which we explicitly DO use in this table
        try {
            // A JSON error is printed and no row is written, while a time that fails to parse is
            // rethrown unchecked and so reaches the caller.
            RecipeFavoritesEntry recipeFavoritesData = new RecipeFavoritesEntry();
            recipeFavoritesData.fromJsonObject(jsonObject);
            insertRecipeFavoritesEntry(recipeFavoritesData, true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getReplicationRequestObjectName() {
        // Name used for this table's objects in replication requests.
        return "recipeFavoritesEntry";
    }
}
