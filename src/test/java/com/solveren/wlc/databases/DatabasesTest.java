package com.solveren.wlc.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.solveren.android.common.async.AsyncTaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Preloaded databases: a broken copy on disk is replaced from the asset; a broken package unpacks nothing. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    private Context context;

    @Before
    public void freshDefinition() {
        context = RuntimeEnvironment.getApplication();
        // The definition keeps its manager (and the database it opened) for the whole process.
        TaskContentDatabaseDefinition.clearInstance();
        // Robolectric's StatFs reports no free space until told.
        ShadowStatFs.registerStats(context.getFilesDir(), 10000, 10000, 10000);
        ShadowStatFs.registerStats(new File(context.getCacheDir(), "unpacked"), 10000, 10000, 10000);
    }

    private static void waitFor(List<?> outcome) throws InterruptedException {
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void unreadableCopyOnDiskIsReplacedByTheAssetDatabase() throws Exception {
        File copy = new File(context.getFilesDir(), "taskcontent.5.1.FULL.dat");
        write(copy, "this is not an sqlite database, just some bytes standing where one should be");
        final List<Object> outcome = new ArrayList<Object>();

        TaskContentDatabaseDefinition.getInstance().getManager(context).requestDatabase(
                new DatabaseLoadingAdapter<TaskContentDatabaseDefinition>() {
                    @Override
                    public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database) {
                        outcome.add(database);
                    }

                    @Override
                    public void onLoadingFailed(PreloadedDatabaseFailure reason) {
                        outcome.add(reason);
                    }
                });
        waitFor(outcome);

        assertTrue("loading gave " + outcome, outcome.size() == 1 && outcome.get(0) instanceof PreloadedDatabase);
        PreloadedDatabase<?> database = (PreloadedDatabase<?>) outcome.get(0);
        Cursor tables = database.getDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'", null);
        assertTrue(tables.moveToFirst());
        assertTrue(tables.getInt(0) > 0);
        tables.close();
        assertEquals(Arrays.asList("taskcontent.5.1.FULL.dat"), Arrays.asList(context.getFilesDir().list()));
    }

    @Test
    public void packageWithoutItsDatabaseFailsAndLeavesNothingBehind() throws Exception {
        File source = new File(context.getCacheDir(), "taskcontent.5.2.FULL.dat.zip");
        write(source, "not a zip archive");
        File destination = new File(context.getCacheDir(), "unpacked");
        final List<PreloadedDatabaseFailure> failures = new ArrayList<PreloadedDatabaseFailure>();
        final List<Object> completed = new ArrayList<Object>();

        PreloadedDatabaseUnpacker.unpackDatabaseFromFile(context, TaskContentDatabaseDefinition.getInstance(), source, destination,
                new AsyncTaskListener<TaskContentDatabaseDefinition, PreloadedDatabaseFailure>() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onTaskCompleted(TaskContentDatabaseDefinition result) {
                        completed.add(result);
                    }

                    @Override
                    public void onTaskFailed(PreloadedDatabaseFailure failure) {
                        failures.add(failure);
                    }
                });
        waitFor(failures);

        assertEquals(Arrays.asList(PreloadedDatabaseFailure.DATABASE_NOT_FOUND), failures);
        assertTrue(completed.isEmpty());
        assertEquals(0, destination.list().length);
        assertFalse(PreloadedDatabaseUnpacker.isUnpackerRunningForDestination(new File(destination, "taskcontent.5.2.FULL.dat")));
    }
}
