/*
 * Records incoming group push notifications per feed post and sets their read flag.
 * insertNotificationFromGCM adds one row per message, so repeated messages for a post give
 * repeated rows. The mark methods range from one post's own notifications, to a post and its
 * comments, to the whole table. Nothing here deletes rows; marking a notification read only sets
 * isRead to 1.
 */
package com.solveren.android.groups.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.shared.groups.model.GroupsCloudMessage;
import com.solveren.shared.groups.model.post.GroupFeedItemType;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.Calendar;

/**
 * One row per group notification received for a feed post, kept until it is read. Comment events
 * are stored as COMMENT items of their post, every other event as a POST item.
 */
public class GroupsNotificationTable {
    public static final String TABLE_NAME = "GroupsNotifications";

    private final NoomDatabase database;

    public GroupsNotificationTable(Context context) {
        this.database = NoomDatabase.getInstance(context);
    }

    public static void createDatabaseTable(SQLiteDatabase db) {
        final String createTableSQL = "CREATE TABLE " + TABLE_NAME + " (" +
                                      "id INTEGER PRIMARY KEY, " +
                                      "postId INTEGER, " +
                                      "itemType VARCHAR(255), " +
                                      "event VARCHAR(255), " +
                                      "accessCode VARCHAR(8), " +
                                      "isRead INTEGER(1), " +
                                      "timeReceived DATETIME)";
        // postId is indexed because every read update except markAllNotificationsRead filters on
        // it.
        final String createPostIndexSQL = "CREATE INDEX " + TABLE_NAME + "_postId ON " + TABLE_NAME + "(postId);";

        db.execSQL(createTableSQL);
        db.execSQL(createPostIndexSQL);
    }

    /**
     * The post supplies only its id; the event and the sender's access code come from the cloud
     * message. Its event must not be null, since its name is stored.
     */
    public void insertNotificationFromGCM(GroupPostDecorator post, GroupsCloudMessage cloudMessage) {
        // Example: a COMMENT_HEART event gives itemType COMMENT and event COMMENT_HEART, so
        // markPostRead leaves the row unread while markPostAndCommentsRead clears it.
        GroupFeedItemType itemType = GroupFeedItemType.POST;
        if (cloudMessage.getEvent() == GroupsCloudMessage.Event.COMMENT
                || cloudMessage.getEvent() == GroupsCloudMessage.Event.COMMENT_HEART) {
            itemType = GroupFeedItemType.COMMENT;
        }

        ContentValues rowValues = new ContentValues(6);
        rowValues.put("postId", post.getId());
        rowValues.put("itemType", itemType.name());
        rowValues.put("event", cloudMessage.getEvent().name());
        rowValues.put("accessCode", cloudMessage.getAccessCode());
        // New rows always start unread.
        rowValues.put("isRead", 0);
        // The receipt time is the device's current time, stored as a SQL datetime string.
        rowValues.put("timeReceived", SqlDateUtils.getSQLDateTimeString(Calendar.getInstance()));
        database.getWritableDatabase().insert(TABLE_NAME, null, rowValues);
    }

    /**
     * Marks the notifications about the post itself read; those about its comments stay unread.
     */
    public void markPostRead(int postId) {
        markRead("postId = ? AND itemType = ?", new String[]{Integer.toString(postId), GroupFeedItemType.POST.name()});
    }

    public void markPostAndCommentsRead(int postId) {
        markRead("postId = ?", new String[]{Integer.toString(postId)});
    }

    public void markAllNotificationsRead() {
        // A null where clause makes the update apply to every row, whether already read or not.
        markRead(null, null);
    }

    /**
     * Shared by the three public mark methods; the number of placeholders in the where clause must
     * match the number of arguments.
     */
    private void markRead(String whereClause, String[] whereArgs) {
        ContentValues rowValues = new ContentValues(1);
        rowValues.put("isRead", 1);
        database.getWritableDatabase().update(TABLE_NAME, rowValues, whereClause, whereArgs);
    }
}
