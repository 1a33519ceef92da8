/*
 * Caches comments on user messages in a local SQLite table, storing both the comment UUID and its
 * parent message UUID as byte blobs. Comments are written one at a time with replace, so the
 * unique uuid index turns a repeated UUID into an overwrite. Reads run raw SQL and pass the cursor
 * to buildUserCommentsFromCursor, which turns rows into UserMessageComment objects and closes the
 * cursor. populateCommentsInMessages loads the comments for a batch of messages in one query,
 * groups them by parent UUID and attaches each group to its message.
 */
package com.solveren.wlc.messaging.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserMessageComment;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserMessageCommentsTable {

  /**
   * Selects the newest comment by serverTimestamp. That column holds the strings written by
   * insertComment, so this ordering compares those strings.
   */
  private static final String GET_LATEST_COMMENT =
      "SELECT uuid, userMessageUuid, fromAccessCode, message, isRead, serverTimestamp  " +
          "FROM UserMessageComments " +
          "ORDER BY serverTimestamp DESC LIMIT 1";

  /**
   * This template has no WHERE clause; getCommentsForMessageUuids appends its own filter.
   */
  private static final String GET_COMMENTS_TEMPLATE =
      "SELECT uuid, userMessageUuid, fromAccessCode, message, isRead, serverTimestamp  " +
      "FROM UserMessageComments";


  public static final String TABLE_NAME = "UserMessageComments";

  private final NoomDatabase database;

  public static void createDatabaseTable(SQLiteDatabase db) {
    String createTableSQL = "CREATE TABLE " + TABLE_NAME +
        " (addedId INTEGER PRIMARY KEY, " +
        "uuid BLOB," +
        "userMessageUuid BLOB," +
        "fromAccessCode VARCHAR(8)," +
        "message TEXT," +
        "isRead INTEGER(1), " +
        "serverTimestamp DATETIME);";
    String createMessageUuidIndexSQL = "CREATE INDEX " + TABLE_NAME + "_userMessageUuid ON " + TABLE_NAME + "(userMessageUuid);";
    // This index is unique on uuid, so the replace in insertComment overwrites a comment that is
    // already stored instead of adding a duplicate.
    String createUuidIndexSQL = "CREATE UNIQUE INDEX " + TABLE_NAME + "_uuid ON " + TABLE_NAME + "(uuid);";
    String createTimestampIndexSQL = "CREATE INDEX " + TABLE_NAME + "_serverTimestamp ON " + TABLE_NAME + "(serverTimestamp);";

    db.execSQL(createTableSQL);
    db.execSQL(createMessageUuidIndexSQL);
    db.execSQL(createUuidIndexSQL);
    db.execSQL(createTimestampIndexSQL);
  }

  public UserMessageCommentsTable(Context context) {
    this.database = NoomDatabase.getInstance(context);
  }

  /**
   * Each comment goes through insertComment separately with no surrounding transaction, so a
   * failure partway through leaves the earlier rows written.
   */
  public void insertComments(List<UserMessageComment> comments) {
    for(UserMessageComment comment : comments) {
      insertComment(comment);
    }
  }

  public void insertComment(UserMessageComment comment) {
    final SQLiteDatabase writableDatabase = database.getWritableDatabase();
    final ContentValues values = new ContentValues(6);

    values.put("uuid", UuidUtils.encodeToByteArray(comment.getUuid()));
    values.put("userMessageUuid", UuidUtils.encodeToByteArray(comment.getUserMessageUuid()));
    values.put("serverTimestamp", SqlDateUtils.getSQLDateTimeString(comment.getServerTimestamp()));
    values.put("fromAccessCode", comment.getFromAccessCode());
    values.put("isRead", comment.getIsRead());
    values.put("message", comment.getMessage());

    writableDatabase.replace(TABLE_NAME, null, values);
  }

  void populateCommentsInMessages(List<UserMessage> userMessages) {
    // Create a map for fast lookup
    final Map<UUID, UserMessage> map = new HashMap<UUID, UserMessage>(userMessages.size());
    for(UserMessage msg : userMessages) {
      map.put(msg.getUuid(), msg);
    }
    // All messages are covered by a single query instead of one query per message, and the keys of
    // the returned map are parent message UUIDs.
    Map<UUID, List<UserMessageComment>> comments = getCommentsForMessageUuids(map.keySet());

    for(UserMessage msg : userMessages) {
      List<UserMessageComment> comment = comments.get(msg.getUuid());
      // A message with no stored comments gets an empty, immutable list instead of null.
      if(comment == null) {
        comment = Collections.emptyList();
      }
      msg.setComments(comment);
    }
  }


  public UUID getLatestUUID() {
    Cursor cursor = database.getReadableDatabase().rawQuery(GET_LATEST_COMMENT, null);
    final List<UserMessageComment> comments = buildUserCommentsFromCursor(cursor);
    // Returns null when the table is empty, because the query then yields no rows.
    return (!comments.isEmpty()) ? comments.get(0).getUuid() : null;
  }

  /**
   * Example: if uuids holds message A, which has two comments, and message B, which has none, the
   * result maps A to a two-element list and has no key for B. Callers must treat a missing key as
   * no comments.
   */
  public Map<UUID, List<UserMessageComment>> getCommentsForMessageUuids(Collection<UUID> uuids) {
    final List<String> encodedUuids = new ArrayList<String>(uuids.size());

    for(UUID uuid : uuids) {
      encodedUuids.add(UuidUtils.encodeToSqliteString(uuid));
    }

    // Each UUID is encoded as a SQLite literal and the literals are joined with commas. The joined
    // list is spliced directly into the IN clause instead of being passed as bound arguments.
    final String encodedUuidJoinedString = StringUtils.join(",", encodedUuids);

    SQLiteDatabase dbHandle = database.getReadableDatabase();
    final String sql = String.format(GET_COMMENTS_TEMPLATE + " where userMessageUuid in (%s)", encodedUuidJoinedString);
    Cursor cursor = dbHandle.rawQuery(sql, null);
    List<UserMessageComment> comments = buildUserCommentsFromCursor(cursor);

    Map<UUID, List<UserMessageComment>> map = new HashMap<UUID, List<UserMessageComment>>();
    for(final UserMessageComment comment : comments) {
      List<UserMessageComment> commentList = map.get(comment.getUserMessageUuid());
      if(commentList == null) {
        commentList = new ArrayList<UserMessageComment>();
        map.put(comment.getUserMessageUuid(), commentList);
      }
      commentList.add(comment);
    }
    return map;
  }

  private List<UserMessageComment> buildUserCommentsFromCursor(Cursor cursor) {
    // The list is sized to the cursor's row count up front.
    List<UserMessageComment> comments = new ArrayList<UserMessageComment>(cursor.getCount());
    while(cursor.moveToNext()) {
      final byte[] uuidBytes = cursor.getBlob(cursor.getColumnIndex("uuid"));
      final UUID uuid = UuidUtils.uuidFromBytes(uuidBytes);

      final byte[] userMessageUuidBytes = cursor.getBlob(cursor.getColumnIndex("userMessageUuid"));
      final UUID userMessageUuid = UuidUtils.uuidFromBytes(userMessageUuidBytes);

      final String fromAccessCode = cursor.getString(cursor.getColumnIndex("fromAccessCode"));
      String message = cursor.getString(cursor.getColumnIndex("message"));
      // insertComment stores isRead as an integer, and any non-zero value reads back as true.
      Boolean isRead = cursor.getInt(cursor.getColumnIndex("isRead")) != 0 ? true : false;
      Calendar timeCreated = SqlDateUtils.getCalendarFromUTCString(cursor.getString(cursor.getColumnIndex("serverTimestamp")));

      final UserMessageComment comment = new UserMessageComment(uuid, userMessageUuid, fromAccessCode, message, isRead, timeCreated);
      comments.add(comment);
    }

    // The cursor is closed here after the last row, so callers must not use it afterwards.
    cursor.close();
    return comments;
  }
}
