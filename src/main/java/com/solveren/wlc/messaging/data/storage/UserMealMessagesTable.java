/*
 * Records which user message belongs to which meal by storing the message UUID with the meal's
 * date, timeslot and access code in a SQLite table of the shared NoomDatabase. createDatabaseTable
 * builds the table and its two indexes on a raw database handle, and it must have run before an
 * instance inserts. insertNewMealMessage then writes one row per message.
 */
package com.solveren.wlc.messaging.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.messaging.model.UserMealMessage;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.trainer.database.NoomDatabase;

public class UserMealMessagesTable {
  public static final String TABLE_NAME = "UserMealMessages";

  private final NoomDatabase database;
  private final Context context;
  private final String accessCode;

  public static void createDatabaseTable(SQLiteDatabase db) {
    String createMMTableSQL = "CREATE TABLE " + TABLE_NAME +
        " (addedId INTEGER PRIMARY KEY, " +
        "userMessageUuid BLOB," +
        "mealDate DATE," +
        "timeslot VARCHAR(255)," +
        "accessCode VARCHAR(8)," +
        "timeCreated DATETIME DEFAULT CURRENT_TIMESTAMP)";

    // The unique index on the message UUID makes the replace in insertNewMealMessage an upsert.
    // Inserting a UUID that is already stored deletes the old row and adds a new one, which gets a
    // new addedId and timeCreated.
    String createMMUuidIndexSQL = "CREATE UNIQUE INDEX " + TABLE_NAME + "_userMessageUuid ON " + TABLE_NAME + "(userMessageUuid);";
    String createMMIdIndexSQL = "CREATE INDEX " + TABLE_NAME + "_mealDate_timeslot_accessCode ON " + TABLE_NAME + "(mealDate, timeslot, accessCode);";

    db.execSQL(createMMTableSQL);
    db.execSQL(createMMUuidIndexSQL);
    db.execSQL(createMMIdIndexSQL);

  }

  public UserMealMessagesTable(Context context) {
    database = NoomDatabase.getInstance(context);
    this.context = context;
    accessCode = new AccessCodeSettings(context).getAccessCode();
  }

  public void insertNewMealMessage(UserMealMessage mealMessage) {
    final SQLiteDatabase writableDatabase = database.getWritableDatabase();
    final ContentValues values = new ContentValues(4);
    // The UUID is stored as a byte blob, so any lookup on this column must encode its UUID the
    // same way.
    values.put("userMessageUuid", UuidUtils.encodeToByteArray(mealMessage.getUuid()));
    values.put("mealDate", SqlDateUtils.getSQLDateString(mealMessage.getMealDate()));
    values.put("timeslot", mealMessage.getTimeSlot().toString());
    values.put("accessCode", mealMessage.getMealAccessCode());
    writableDatabase.replace(TABLE_NAME, null, values);
  }
  
}
