package com.solveren.android.groups.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * The former store of group private messages, now held by UserMessagesTable. Only its removal
 * from older databases is left.
 */
public class GroupsPrivateMessagesTable {
    public static final String TABLE_NAME = "GroupsPrivateMessages";

    public static void deleteTableIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
