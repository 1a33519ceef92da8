/*
 * Tests of the task content tables over the database unpacked from the app's assets, plus one
 * upgrade of the trainer database from version 4. loadTaskContentDatabase is public and static,
 * and DailyTasksTest also calls it: it clears the definition's singleton, requests the database,
 * and polls the main looper until the callback delivers it. Each content test wraps the result in
 * a TaskContentTable and checks lookups by id, by translation, by type and by published state. One
 * test also filters a list of content by curriculum.
 */
package com.lorbebex.noom.trainer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.content.CurriculumFilteringTaskContentAdapter;
import com.lorbebex.noom.trainer.goals.content.ListTaskContentAdapter;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.generation.TaskContentFilter;
import com.solveren.android.common.replication.ItemUploadStatusTable;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.databases.DatabaseLoadingAdapter;
import com.solveren.wlc.databases.PreloadedDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskContentTest {

    /** Asks the app's manager for the task content database and waits while it is unpacked from the assets. */
    public static PreloadedDatabase<TaskContentDatabaseDefinition> loadTaskContentDatabase(Context context) throws InterruptedException {
        // The device has room for the unpacked database.
        ShadowStatFs.registerStats(context.getFilesDir(), 10000, 10000, 10000);
        // Clearing the singleton makes getInstance build a new definition whose manager works with
        // this test's context.
        TaskContentDatabaseDefinition.clearInstance();
        // Filled by the callback when the main looper is drained in the loop below.
        final List<PreloadedDatabase<TaskContentDatabaseDefinition>> loaded = new ArrayList<>();
        TaskContentDatabaseDefinition.getInstance().getManager(context).requestDatabase(
                new DatabaseLoadingAdapter<TaskContentDatabaseDefinition>() {
                    @Override
                    public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database) {
                        loaded.add(database);
                    }
                });
        // Waits at most 400 × 25 ms, about ten seconds, and stops as soon as the database has
        // arrived.
        for (int i = 0; i < 400 && loaded.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one delivery is expected; with none, the test fails here instead of at get(0).
        assertEquals("task content database available", 1, loaded.size());
        return loaded.get(0);
    }

    @Test
    public void contentIsLookedUpByIdInTheUnpackedAssetDatabase() throws Exception {
        TaskContentTable table = new TaskContentTable(loadTaskContentDatabase(RuntimeEnvironment.getApplication()));

        TaskContent content = table.getContentById("healthQuestionnaire");

        assertNotNull(content);
        assertEquals(WebTaskContentType.SURVEY, content.contentType);
        // The inclusion pattern is compared as the exact stored string.
        assertEquals("dayOfTraining:over:1", content.inclusionPatterns);
        assertEquals(60, content.minDaysBeforeRepeat);
        assertTrue(content.isPublished);
        assertTrue(content.curriculumSet.contains("coach"));
        assertTrue(table.hasContentId("healthQuestionnaire"));
        // An unknown id gives null from getContentById and false from hasContentId.
        assertNull(table.getContentById("noSuchContent"));
        assertFalse(table.hasContentId("noSuchContent"));
    }

    @Test
    public void queriesByTranslationTypeAndPublishing() throws Exception {
        TaskContentTable table = new TaskContentTable(loadTaskContentDatabase(RuntimeEnvironment.getApplication()));

        // A translated id finds the base content and each translation; the user's language keeps one.
        List<TaskContent> translations = table.getContentByIdWithTranslations("dontGoHungry.ES");
        // The two rows are the base content and its ".ES" translation.
        assertEquals(2, translations.size());
        // The list is filtered in place, which is why its size is read again afterwards.
        TaskContentFilter.removeContentBasedOnUserLanguage(translations, "es");
        assertEquals(1, translations.size());
        assertEquals("dontGoHungry.ES", translations.get(0).contentId);
        List<TaskContent> english = table.getContentByIdWithTranslations("dontGoHungry");
        TaskContentFilter.removeContentBasedOnUserLanguage(english, "en");
        assertEquals("dontGoHungry", english.get(0).contentId);

        for (TaskContent content : table.getContentByType(WebTaskContentType.MESSAGE)) {
            assertEquals(WebTaskContentType.MESSAGE, content.contentType);
        }
        // Every row returned for MESSAGE has that type, and there are exactly two of them.
        assertEquals(2, table.getContentByType(WebTaskContentType.MESSAGE).size());

        // Unpublished content is left out of the published list but still found by id.
        List<String> published = new ArrayList<>();
        for (TaskContent content : table.getPublishedContent()) {
            published.add(content.contentId);
        }
        assertFalse(published.contains("userReferralSurvey"));
        assertTrue(published.contains("smartGoals"));
        // The unpublished survey is still found by id, with isPublished false.
        assertFalse(table.getContentById("userReferralSurvey").isPublished);
    }

    @Test
    public void aCurriculumFilterOverAListOfContentLeavesTheListWhole() throws Exception {
        TaskContentTable table = new TaskContentTable(loadTaskContentDatabase(RuntimeEnvironment.getApplication()));
        // The two messages: the coach's first note and the free curriculum's last.
        ListTaskContentAdapter messages = new ListTaskContentAdapter(table.getContentByType(WebTaskContentType.MESSAGE));
        // The free filter wraps the list adapter and sees only what that adapter holds, here the
        // two messages.
        CurriculumFilteringTaskContentAdapter free = new CurriculumFilteringTaskContentAdapter(messages, Curriculum.FREE);

        // The list holds no surveys, so any query for them comes back empty whatever the
        // curriculum.
        assertTrue(free.getContentByType(WebTaskContentType.SURVEY).isEmpty());
        assertEquals("endOfFreeContent", free.getContentByType(WebTaskContentType.MESSAGE).get(0).contentId);
        assertEquals(1, free.getPublishedContent().size());
        // The coach's note, left out for the free curriculum, is still there for the coach's.
        CurriculumFilteringTaskContentAdapter coach = new CurriculumFilteringTaskContentAdapter(messages, Curriculum.COACH);
        assertEquals("noomModel1", coach.getContentByType(WebTaskContentType.MESSAGE).get(0).contentId);
        assertEquals(1, coach.getPublishedContent().size());
        // The wrapped list still has both messages: filtering in an adapter leaves the underlying
        // list whole.
        assertEquals(2, messages.getPublishedContent().size());
    }

    @Test
    public void aVersion4TrainerDatabaseUpgradesToAnIndexedMeasurementsTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 4 held the goals and the upload status, and no measurements yet.
        SQLiteDatabase old = context.openOrCreateDatabase("noomDbVersion4", Context.MODE_PRIVATE, null);
        TasksTable.createDatabaseTable(old);
        ItemUploadStatusTable.createDatabaseTable(old);
        // Because the stored version is 4, opening the file through NoomDatabase runs the upgrade
        // from 4.
        old.setVersion(4);
        old.close();

        // getWritableDatabase is the call that runs the upgrade.
        SQLiteDatabase upgraded = NoomDatabase.createNamedDatabase(context, "noomDbVersion4").getWritableDatabase();

        // The table exists after the upgrade and starts empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "Measurements"));
        // sqlite_master lists the schema, so this counts the one index named Measurements_uuid.
        assertEquals(1, DatabaseUtils.queryNumEntries(upgraded, "sqlite_master", "type = 'index' AND name = 'Measurements_uuid'"));
    }
}
