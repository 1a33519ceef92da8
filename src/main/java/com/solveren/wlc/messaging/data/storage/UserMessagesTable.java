/*
 * Stores one-to-one user messages in a SQLite table and reads them back. Meal-specific fields live
 * in a separate meal table, which is left joined on the message uuid when reading. Writes go
 * through insertNewMessage, which also hands meal messages to the meal table; insertNewMessages
 * wraps it and stores each message's comments too. Reads share one select template and
 * buildUserMessagesFromCursor, which turns each joined row into a normal or meal message, closes
 * the cursor and attaches comments. The local user's access code is read once at construction and
 * is used both to mark outgoing messages read and to scope conversation queries.
 */
package com.solveren.wlc.messaging.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.groups.decorator.GroupMemberCache;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.messaging.model.UserMealMessage;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserNormalMessage;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class UserMessagesTable {
    public static final String TABLE_NAME = "UserMessages";
    /**
     * Because the join is a left outer join, a message with no matching meal row still appears,
     * with its MM columns null.
     */
    private static final String JOINED_TABLES_STATEMENT = TABLE_NAME +" AS UM LEFT OUTER JOIN "+
                                                          "UserMealMessages AS MM ON UM.uuid=MM.userMessageUuid";
    // Selects the message columns, left joining the UserMealMessages table to add the meal data
    private static final String GET_MESSAGES_TEMPLATE = "SELECT uuid, fromAccessCode, toAccessCode, type, message, imageURL, isRead, serverTimestamp," +
                                                        "  MM.timeslot, MM.accessCode, MM.mealDate " +
                                                        " FROM " + JOINED_TABLES_STATEMENT;
    /**
     * Callers bind the parameters as (other, me, me, other), so both directions of one
     * conversation are returned, oldest server timestamp first.
     */
    private static final String GET_ALL_MESSAGES_FOR_ACCESS_CODE = GET_MESSAGES_TEMPLATE +
                                                                   " WHERE (fromAccessCode = ? AND toAccessCode = ?) OR (fromAccessCode = ? AND toAccessCode = ?)"+
                                                                    " ORDER BY serverTimestamp";
    /**
     * The %s is filled by String.format with the SQLite literal of a uuid, not bound as a
     * parameter. Only rows whose id is larger than that message's id are kept, meaning rows
     * inserted after it. If no row has that uuid, the subquery yields NULL and the comparison
     * matches nothing.
     */
    private static final String GET_ALL_MESSAGES_FOR_ACCESS_CODE_FROM_UUID = GET_MESSAGES_TEMPLATE +
                                                                             " WHERE ((fromAccessCode = ? AND toAccessCode = ?) OR (fromAccessCode = ? AND toAccessCode = ?))"+
                                                                             " AND id > (SELECT id FROM "+TABLE_NAME+" WHERE uuid = %s)"+
                                                                             " ORDER BY serverTimestamp";

    /**
     * Returns the newest unread messages addressed to the local user. The LIMIT value is bound as
     * a string parameter.
     */
    private static final String SELECT_TOP_X_UNREAD_MESSAGES = GET_MESSAGES_TEMPLATE +
                                                               " WHERE isRead = '0' AND toAccessCode = ? ORDER BY serverTimestamp DESC LIMIT ?";
    /**
     * Counts messages where the given code is either the sender or the recipient, whoever the
     * other party is.
     */
    private static final String GET_MESSAGE_COUNT_BY_ACCESS_CODE = "SELECT count(*) FROM "+TABLE_NAME+" WHERE fromAccessCode = ? OR toAccessCode = ?";
    private static final String GET_UNREAD_MESSAGE_COUNT_BY_ACCESS_CODE = "SELECT count(*) FROM "+TABLE_NAME+" WHERE isRead = '0' AND fromAccessCode = ?";
    /**
     * Binding the same code twice marks both directions of the conversation read, including
     * messages the local user sent.
     */
    private static final String MARK_CONVERSATION_AS_READ = "UPDATE "+ TABLE_NAME +" SET isRead = '1' WHERE fromAccessCode = ? or toAccessCode = ?";
    /**
     * Yields one row per unread message, not per sender, so a sender with three unread messages
     * appears three times.
     */
    private static final String GET_UNREAD_MESSAGE_ACCESS_CODES = "SELECT fromAccessCode FROM "+TABLE_NAME+" WHERE isRead = '0'";
    /**
     * Picks the newest message by server timestamp across all conversations. The left join never
     * filters rows out here.
     */
    private static final String GET_LATEST_UUID = "SELECT uuid FROM " + JOINED_TABLES_STATEMENT + " ORDER BY serverTimestamp DESC LIMIT 1";
    private static final String GET_MESSAGE_BY_UUIDS = GET_MESSAGES_TEMPLATE + " WHERE uuid IN (%s)";


    private final NoomDatabase database;
    /**
     * This is the local user's access code, fixed for the life of this object.
     */
    private final String accessCode;
    private final Context context;
    private final UserMealMessagesTable mealMessagesTable;
    private UserMessageCommentsTable userMessageCommentsTable;


    public UserMessagesTable(Context context) {
        this.database = NoomDatabase.getInstance(context);
        this.mealMessagesTable = new UserMealMessagesTable(context);
        this.userMessageCommentsTable = new UserMessageCommentsTable(context);
        this.context = context;
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        this.accessCode = accessCodeSettings.getAccessCode();
    }

    /**
     * The id column is an INTEGER PRIMARY KEY, so SQLite assigns it on insert, and the from-uuid
     * query relies on its order. The unique index on the uuid blob lets replace() in
     * insertNewMessage overwrite a message with the same uuid instead of duplicating it; the
     * replacing row gets a newly assigned id.
     */
    public static void createDatabaseTable (SQLiteDatabase db) {
        final String createTableSQL = "CREATE TABLE "+TABLE_NAME+ " (" +
                                      "id INTEGER PRIMARY KEY, " +
                                      "uuid BLOB, " +
                                      "fromAccessCode VARCHAR(8), " +
                                      "toAccessCode VARCHAR(8)," +
                                      "type VARCHAR(255)," +
                                      "message TEXT," +
                                      "imageURL TEXT," +
                                      "isRead INTEGER(1), " +
                                      "serverTimestamp DATETIME) ";

        final String createUserIndexSQL = "CREATE INDEX "+TABLE_NAME+"_fromAccessCode_toAccessCode ON "+ TABLE_NAME +"(fromAccessCode, toAccessCode);";
        final String createUuidIndexSQL = "CREATE UNIQUE INDEX "+TABLE_NAME+"_uuid ON "+TABLE_NAME+"(uuid);";
        final String createTimestampIndexSQL = "CREATE INDEX "+TABLE_NAME+"_serverTimestamp ON "+ TABLE_NAME +"(serverTimestamp);";

        db.execSQL(createTableSQL);
        db.execSQL(createUserIndexSQL);
        db.execSQL(createUuidIndexSQL);
        db.execSQL(createTimestampIndexSQL);
    }

    public static void removeDatabaseTable(SQLiteDatabase db) {
        // There is no IF EXISTS, so this throws when the table is absent.
        final String dropTableSQL = "DROP TABLE " +TABLE_NAME;
        db.execSQL(dropTableSQL);
    }

    //region Insertion
    public void insertNewMessage(UserMessage message) {
        final SQLiteDatabase writableDatabase = database.getWritableDatabase();
        // The 5 is only an initial capacity; eight values are put and the map grows as needed.
        ContentValues rowValues = new ContentValues(5);

        rowValues.put("uuid", UuidUtils.encodeToByteArray(message.getUuid()));
        rowValues.put("serverTimestamp", SqlDateUtils.getSQLDateTimeString(message.getServerTimestamp()));
        rowValues.put("fromAccessCode", message.getFromAccessCode());
        rowValues.put("toAccessCode", message.getToAccessCode());
        // A message sent by the local user is stored as read, and a received one as unread. The
        // boolean is stored as 1 or 0.
        rowValues.put("isRead", accessCode.equals(message.getFromAccessCode()));

        // The meal row is written to its own table before the main row. The two writes are
        // separate statements with no transaction in this method.
        if (message instanceof UserMealMessage) {
            rowValues.put("type", "MEAL_MESSAGE");
            mealMessagesTable.insertNewMealMessage((UserMealMessage)message);
        } else {
            rowValues.put("type", "MESSAGE");
        }

        rowValues.put("message", message.getMessage());
        rowValues.put("imageURL", message.getImageURL());

        // replace() deletes any existing row that conflicts on the unique uuid index, then inserts
        // this one.
        writableDatabase.replace(TABLE_NAME, null, rowValues);
    }

    public void insertNewMessages(List<UserMessage> messages) {
        for (UserMessage message : messages) {
            insertNewMessage(message);
            // Comments are stored after their parent message, one message at a time.
            userMessageCommentsTable.insertComments(message.getComments());
        }
    }
    //endregion

    //region Update

    public void markAsRead(UUID msgId) {
        final SQLiteDatabase db = database.getWritableDatabase();
        final ContentValues rowValues = new ContentValues(2);
        rowValues.put("isRead", 1);
        // The match is made on the hex text of the stored blob. It only succeeds if toShortHex
        // yields the same uppercase hex that SQLite's hex() produces.
        db.update(TABLE_NAME, rowValues, "hex(uuid) = ?", new String[]{UuidUtils.toShortHex(msgId)});

    }

    public void markAsReadWith(String withAccessCode) {
        final SQLiteDatabase db = database.getWritableDatabase();

        // This updates every message from or to withAccessCode, not only those from that code.
        db.execSQL(MARK_CONVERSATION_AS_READ, new String[]{withAccessCode, withAccessCode});
    }
    //endregion

    //region Querying
    public List<UserMessage> getMessagesWith(String withAccessCode) {
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        // The argument order fills the (from, to) pairs as other→me and then me→other.
        final Cursor q  = readableDatabase.rawQuery(GET_ALL_MESSAGES_FOR_ACCESS_CODE,
                                                    new String[]{withAccessCode, accessCode, accessCode, withAccessCode});

        return buildUserMessagesFromCursor(q);
    }

    public List<UserMessage> getMessagesFromUuidWith(String withAccessCode, UUID fromUuid) {
        // A null uuid means there is no starting point, so the whole conversation is returned.
        if (fromUuid == null) {
            return getMessagesWith(withAccessCode);
        }

        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        // The uuid literal is spliced into the SQL text before the four conversation codes are
        // bound.
        final Cursor q  = readableDatabase.rawQuery(String.format(GET_ALL_MESSAGES_FOR_ACCESS_CODE_FROM_UUID, UuidUtils.encodeToSqliteString(fromUuid)),
                                                    new String[]{withAccessCode, accessCode, accessCode, withAccessCode});

        return buildUserMessagesFromCursor(q);
    }

    public UUID getLatestUUID() {
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        final Cursor q = readableDatabase.rawQuery(GET_LATEST_UUID, null);
        UUID result = null;
        // LIMIT 1 gives at most one row; the result stays null when the table is empty.
        while (q.moveToNext()) {
            final int uuidColumnIdx = q.getColumnIndex("uuid");
            result = UuidUtils.uuidFromBytes(q.getBlob(uuidColumnIdx));
        }
        q.close();

        return result;
    }

    public int getNumMessagesWithAccessCode(String accessCode) {
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        final Cursor q  = readableDatabase.rawQuery(GET_MESSAGE_COUNT_BY_ACCESS_CODE,  new String[]{accessCode, accessCode});

        int result = 0;
        // count(*) always returns exactly one row, so the 0 default only stands if the query
        // returns nothing.
        while (q.moveToNext()) {
            result = q.getInt(0);
        }

        q.close();
        return result;
    }

    public int getNumUnreadMessagesFromAccessCode(String accessCode) {
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        final Cursor q  = readableDatabase.rawQuery(GET_UNREAD_MESSAGE_COUNT_BY_ACCESS_CODE,  new String[]{accessCode});

        int result = 0;
        while (q.moveToNext()) {
            result = q.getInt(0);
        }

        q.close();
        return result;
    }

    public List<UserMessage> getUnreadMessages(int count) {
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        // For example, count 5 returns at most the five newest unread messages to the local user,
        // newest first.
        final Cursor q  = readableDatabase.rawQuery(SELECT_TOP_X_UNREAD_MESSAGES,  new String[]{accessCode, Integer.toString(count)});

        return buildUserMessagesFromCursor(q);
    }

    public List<UserMessage> getMessageWithUuids(List<UUID> uuids) {
        // Each uuid is converted to its SQLite literal and comma-joined into the IN list, because
        // the list length varies and is not bound.
        final List<String> uuidStrings = new ArrayList<>(uuids.size());
        for (UUID uuid : uuids) {
            uuidStrings.add(UuidUtils.encodeToSqliteString(uuid));
        }
        String uuidInString = StringUtils.join(",", uuidStrings);

        final SQLiteDatabase readableDatabase = database.getReadableDatabase();
        final Cursor q  = readableDatabase.rawQuery(String.format(GET_MESSAGE_BY_UUIDS, uuidInString), null);

        return buildUserMessagesFromCursor(q);
    }

    public UserMessage getMessageWithUuid(UUID uuid) {
        List<UserMessage> results = getMessageWithUuids(Arrays.asList(uuid));
        // Returns the first match, or null when no stored message has that uuid.
        return !results.isEmpty() ? results.get(0) : null;
    }

    public int getNumUnreadMessagesFromGroupMembers() {
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();

        final Cursor q  = readableDatabase.rawQuery(GET_UNREAD_MESSAGE_ACCESS_CODES,  null);

        int result = 0;
        // Counts unread messages whose sender has an entry in the group member cache. For example,
        // a member with three unread messages adds 3, and senders not in the cache add nothing.
        final GroupMemberCache cache = new GroupMemberCache(this.context);
        while (q.moveToNext()) {
            final String accessCode = q.getString(0);
            if (cache.entryExistsForAccessCode(accessCode)) {
                result++;
            }
        }
        q.close();
        return result;
    }
    //endregion

    //region Helpers
    private List<UserMessage> buildUserMessagesFromCursor(Cursor q) {
        List<UserMessage> result = new ArrayList<>();
        while (q.moveToNext()) {
            // Column indexes are looked up by name for every row, so column order in the select
            // does not matter.
            final byte[] uuidBytes = q.getBlob(q.getColumnIndex("uuid"));
            final UUID uuid = UuidUtils.uuidFromBytes(uuidBytes);
            final String fromAccessCode = q.getString(q.getColumnIndex("fromAccessCode"));
            final String toAccessCode = q.getString(q.getColumnIndex("toAccessCode"));
            final String type = q.getString(q.getColumnIndex("type"));
            final String message = q.getString(q.getColumnIndex("message"));
            final String imageURL = q.getString(q.getColumnIndex("imageURL"));
            final Boolean isRead = q.getInt(q.getColumnIndex("isRead")) != 0;
            // serverTimestamp is parsed as a UTC string, while mealDate below is parsed as a local
            // date.
            final Calendar timeCreated = SqlDateUtils.getCalendarFromUTCString(q.getString(q.getColumnIndex("serverTimestamp")));

            // Any type other than "MESSAGE" is built as a meal message from the joined MM columns.
            // These are null when no meal row matched.
            if (type.equals("MESSAGE")) {
                final UserNormalMessage userMessage = new UserNormalMessage(uuid,
                                                                            fromAccessCode,
                                                                            toAccessCode,
                                                                            message,
                                                                            imageURL,
                                                                            isRead,
                                                                            timeCreated);
                result.add(userMessage);
            } else {
                // The tricky bit, we have to build a user meal message from the joined entries.
                final String accessCode = q.getString(q.getColumnIndex("accessCode"));
                // "timeslot" and "accessCode" resolve to the MM columns because the select only
                // names them from the meal table.
                final String timeSlot = q.getString(q.getColumnIndex("timeslot"));
                final Calendar mealDate = SqlDateUtils.getCalendarFromLocalDateString(q.getString(q.getColumnIndex("mealDate")));
                final UserMealMessage userMealMessage = new UserMealMessage(uuid,
                                                                            fromAccessCode,
                                                                            toAccessCode,
                                                                            message,
                                                                            imageURL,
                                                                            isRead,
                                                                            timeCreated,
                                                                            mealDate,
                                                                            timeSlot,
                                                                            accessCode);
                result.add(userMealMessage);
            }

        }
        // The cursor is closed before comments are loaded, and comments are attached to the
        // message objects in the returned list.
        q.close();
        userMessageCommentsTable.populateCommentsInMessages(result);

        return result;
    }
    //endregion

}
