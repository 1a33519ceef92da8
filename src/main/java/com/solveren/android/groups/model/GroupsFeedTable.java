package com.solveren.android.groups.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.post.GroupPost;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the group feed. Each post is kept whole as JSON, keyed by its server id, with its
 * last modified time alongside for ordering: the feed shows the most recently modified post first.
 */
public class GroupsFeedTable {
    public static final String TABLE_NAME = "GroupsFeed";

    private static final String GET_POSTS_TEMPLATE = "SELECT postJson FROM " + TABLE_NAME;
    private static final String GET_POST_BY_ID = GET_POSTS_TEMPLATE + " WHERE id = ?";
    private static final String GET_LATEST_POSTS = GET_POSTS_TEMPLATE + " ORDER BY timeModified DESC";
    private static final String GET_EARLIEST_POST = GET_POSTS_TEMPLATE + " ORDER BY timeModified ASC LIMIT 1";

    private final NoomDatabase database;
    private final Context context;

    public GroupsFeedTable(Context context) {
        this.database = NoomDatabase.getInstance(context);
        this.context = context;
    }

    public static void createDatabaseTable(SQLiteDatabase db) {
        final String createTableSQL = "CREATE TABLE " + TABLE_NAME + " (" +
                                      "id INTEGER PRIMARY KEY, " +
                                      "groupId INTEGER, " +
                                      "timeCreated INTEGER, " +
                                      "timeModified INTEGER, " +
                                      "postJson TEXT)";
        final String createTimeModifiedIndexSQL = "CREATE INDEX " + TABLE_NAME + "_timeModified ON " + TABLE_NAME + "(timeModified);";

        db.execSQL(createTableSQL);
        db.execSQL(createTimeModifiedIndexSQL);
    }

    //region Insertion
    /**
     * The post id is the primary key, so a post already stored is replaced by its newer copy.
     */
    public void insertOrUpdatePosts(List<GroupPost> posts) {
        final SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (GroupPost post : posts) {
                ContentValues rowValues = new ContentValues(5);
                rowValues.put("id", post.id);
                rowValues.put("groupId", post.groupId);
                rowValues.put("timeCreated", post.timeCreatedTimestamp != null ? post.timeCreatedTimestamp.getTimeInMillis() : 0);
                rowValues.put("timeModified", post.timestamp != null ? post.timestamp.getTimeInMillis() : 0);
                rowValues.put("postJson", JsonUtils.toJson(post));
                writableDatabase.replace(TABLE_NAME, null, rowValues);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public void deleteAllPosts() {
        database.getWritableDatabase().delete(TABLE_NAME, null, null);
    }
    //endregion

    //region Querying
    /**
     * Null when no post with that id is stored.
     */
    public GroupPostDecorator getPostById(int id) {
        final Cursor q = database.getReadableDatabase().rawQuery(GET_POST_BY_ID, new String[]{Integer.toString(id)});
        List<GroupPostDecorator> posts = buildPostsFromCursor(q);
        return !posts.isEmpty() ? posts.get(0) : null;
    }

    /**
     * Every stored post, most recently modified first.
     */
    public List<GroupPostDecorator> getLatestPosts() {
        final Cursor q = database.getReadableDatabase().rawQuery(GET_LATEST_POSTS, null);
        return buildPostsFromCursor(q);
    }

    /**
     * The least recently modified post, the last one in the feed; null when the table is empty.
     */
    public GroupPostDecorator getEarliestPost() {
        final Cursor q = database.getReadableDatabase().rawQuery(GET_EARLIEST_POST, null);
        List<GroupPostDecorator> posts = buildPostsFromCursor(q);
        return !posts.isEmpty() ? posts.get(0) : null;
    }
    //endregion

    //region Helpers
    private List<GroupPostDecorator> buildPostsFromCursor(Cursor q) {
        List<GroupPostDecorator> result = new ArrayList<>();
        while (q.moveToNext()) {
            GroupPost post = JsonUtils.fromJsonNoRethrow(q.getString(0), GroupPost.class);
            // A row that no longer parses is skipped rather than shown broken.
            if (post != null) {
                result.add(new GroupPostDecorator(context, post));
            }
        }
        q.close();
        return result;
    }
    //endregion
}
