/*
 * Reads task content records from the preloaded task-content database and turns them into
 * TaskContent objects. Each query fills the WHERE clause of one shared SELECT template and binds
 * its values as parameters. createSingle and createList run the query and map rows through
 * createFromRow, closing the cursor even if mapping throws. Lookups cover an exact id, an id with
 * its language variants, a content type and the published flag.
 */
package com.lorbebex.noom.trainer.database;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContentAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class TaskContentTable implements TaskContentAdapter {
    public static String TABLE_NAME = "TaskContent";

    /**
     * The WHERE clause goes in as a String.format argument, not as part of the format string, so
     * its own percent signs, such as the LIKE wildcard, are copied literally.
     */
    private static final String SELECT_TEMPLATE = "SELECT C.contentId, C.type, C.buttonTitle, C.buttonTitleDone, C.isPublished, C.priorityInclusionPatterns, C.canShowRandomly, C.inclusionPatterns, C.exclusionPatterns, C.minDaysBeforeRepeat, C.alwaysShowIfTargeted, C.curriculaJson FROM "
            + TABLE_NAME + " C %s";
    private final PreloadedDatabase<TaskContentDatabaseDefinition> database;

    public TaskContentTable(PreloadedDatabase<TaskContentDatabaseDefinition> database) {
        this.database = database;
    }

    private TaskContent createFromRow(Cursor row) {
        String contentId = row.getString(row.getColumnIndex("contentId"));
        // valueOf needs the stored text to be the exact name of a WebTaskContentType constant,
        // matching how getContentByType binds contentType.name(); any other text throws
        // IllegalArgumentException and aborts the whole read.
        WebTaskContentType type = WebTaskContentType.valueOf(row.getString(row.getColumnIndex("type")));
        String buttonTitle = row.getString(row.getColumnIndex("buttonTitle"));
        String buttonTitleDone = row.getString(row.getColumnIndex("buttonTitleDone"));
        // Flags are stored as integers and read as true for any value above zero.
        boolean isPublished = row.getInt(row.getColumnIndex("isPublished")) > 0;
        String priorityInclusionPatterns = row.getString(row.getColumnIndex("priorityInclusionPatterns"));
        boolean canShowRandomly = row.getInt(row.getColumnIndex("canShowRandomly")) > 0;
        String inclusionPatterns = row.getString(row.getColumnIndex("inclusionPatterns"));
        String exclusionPatterns = row.getString(row.getColumnIndex("exclusionPatterns"));
        int minDaysBeforeRepeat = row.getInt(row.getColumnIndex("minDaysBeforeRepeat"));
        boolean alwaysShowIfTargeted = row.getInt(row.getColumnIndex("alwaysShowIfTargeted")) > 0;
        // Starts empty, so a row whose curricula JSON fails to parse still yields content with no
        // curricula, after the exception is logged to Crashlytics.
        Set<String> curricula = new HashSet<String>();

        try
        {
            curricula = TaskContent.parseCurriculaJson(row.getString(row.getColumnIndex("curriculaJson")));
        }
        catch (JSONException e)
        {
            Crashlytics.logException(e);
        }

        return new TaskContent(contentId, type, new TaskContent.ButtonContent(buttonTitle, buttonTitleDone), isPublished, priorityInclusionPatterns, canShowRandomly, inclusionPatterns, exclusionPatterns, minDaysBeforeRepeat, alwaysShowIfTargeted, curricula);
    }

    /**
     * Returns the first matching row only, or null when none match.
     */
    private TaskContent createSingle(String sql, String[] selectionParameters) {
        Cursor rows = database.getDatabase().rawQuery(sql, selectionParameters);
        TaskContent result = null;
        try {
            if (rows.moveToNext()) {
                result = createFromRow(rows);
            }
        } finally {
            rows.close();
        }
        return result;
    }

    private List<TaskContent> createList(String sql, String[] selectionParameters) {
        Cursor rows = database.getDatabase().rawQuery(sql, selectionParameters);
        List<TaskContent> result = new ArrayList<TaskContent>();
        try {
            while (rows.moveToNext()) {
                result.add(createFromRow(rows));
            }
        } finally {
            rows.close();
        }
        return result;
    }

    @Override
    public boolean hasContentId(String contentId) {
        // Counts matching rows instead of mapping them, so a row with an unknown type still counts
        // here while getContentById would throw on it.
        Cursor rows = database.getDatabase().rawQuery(String.format(SELECT_TEMPLATE, "where contentId = ?"), new String[]{contentId});
        boolean hasContent = rows.getCount() > 0;
        rows.close();
        return hasContent;
    }

    @Override
    public TaskContent getContentById(String contentId) {
        return createSingle(String.format(SELECT_TEMPLATE, "where contentId = ?"), new String[]{contentId});
    }

    public List<TaskContent> getContentByIdWithTranslations(String contentId) {
        String actualContentId = TaskContent.getContentIdWithoutLanguageSuffix(contentId);

        // The same base id fills both parameters: the first matches it exactly and the second
        // matches it followed by a dot and any suffix. For base "dontGoHungry" this returns
        // "dontGoHungry" and "dontGoHungry.FR", the form toWebGoal builds. SQLite's LIKE ignores
        // ASCII case, so a lowercase suffix matches too.
        return createList(String.format(SELECT_TEMPLATE, "where contentId = ? OR contentId LIKE (? || '.%')"), new String[]{actualContentId, actualContentId});
    }

    @Override
    public List<TaskContent> getContentByType(WebTaskContentType contentType) {
        return createList(String.format(SELECT_TEMPLATE, "where type = ?"), new String[]{contentType.name()});
    }

    @Override
    public List<TaskContent> getPublishedContent() {
        // The flag is bound as the text "1", so only rows whose isPublished equals 1 come back.
        return createList(String.format(SELECT_TEMPLATE, "where isPublished = ?"), new String[]{Integer.toString(1)});
    }
}
