/*
 * Tests the preloaded database machinery against real files in Robolectric's app folders and a
 * local server. Each test resets the task content definition and registers free space. It then
 * takes one of three routes: request a database through its manager, call
 * PreloadedDatabaseUnpacker directly with an Outcome listener, or publish foods database builds to
 * the server's catalogue and run the update check. Results arrive asynchronously, so waitFor and
 * the update loop poll by sleeping and idling the main looper. The assertions look at the callback
 * received and at which files remain on disk.
 */
package com.solveren.wlc.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.lorbebex.common.android.utils.CompressionUtils;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.solveren.android.common.async.AsyncTaskListener;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchTest;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.wlc.databases.download.DownloadableDatabaseUpdateService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.LocalServer;

/**
 * Preloaded databases: a broken copy on disk is replaced from the asset; a broken package, or an asset the app lacks,
 * unpacks nothing and says so; a newer build in the server's catalogue is downloaded and replaces the local one.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    private Context context;

    /** The server, with a catalogue of this run's own: what the test publishes there reaches no other test class. */
    @BeforeClass
    public static void startServer() throws Exception {
        // server.files points the local server at a fresh temporary folder under target;
        // createTempDirectory needs that folder to exist already.
        System.setProperty("server.files", Files.createTempDirectory(new File("target").toPath(), "server-files").toString());
        LocalServer.start();
    }

    @Before
    public void freshDefinition() {
        context = RuntimeEnvironment.getApplication();
        // The definition keeps its manager (and the database it opened) for the whole process.
        TaskContentDatabaseDefinition.clearInstance();
        // Robolectric's StatFs reports no free space until told.
        ShadowStatFs.registerStats(context.getFilesDir(), 10000, 10000, 10000);
        // The unpack destination used by the tests below gets the same registered free space.
        ShadowStatFs.registerStats(new File(context.getCacheDir(), "unpacked"), 10000, 10000, 10000);
    }

    /** What an unpack ends with: its database, or its failure. */
    private static class Outcome extends ArrayList<Object> implements AsyncTaskListener<TaskContentDatabaseDefinition, PreloadedDatabaseFailure> {
        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onTaskCompleted(TaskContentDatabaseDefinition result) {
            // A result or a failure is added as it arrives, so a test can compare the whole list
            // with the single outcome it expects.
            add(result);
        }

        @Override
        public void onTaskFailed(PreloadedDatabaseFailure failure) {
            add(failure);
        }
    }

    /**
     * Polls at most 200 times, 25 ms apart (about 5 seconds), idling the main looper each time. On
     * timeout it returns quietly, and the test's assertions then fail on the empty list.
     */
    private static void waitFor(List<?> outcome) throws InterruptedException {
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes the text's UTF-8 bytes, replacing whatever the file held.
     */
    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void unreadableCopyOnDiskIsReplacedByTheAssetDatabase() throws Exception {
        // Garbage bytes are placed at the file name the task content copy uses in the files
        // folder.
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

        // There must be exactly one callback, and it must be the database rather than a failure;
        // the message prints whatever arrived.
        assertTrue("loading gave " + outcome, outcome.size() == 1 && outcome.get(0) instanceof PreloadedDatabase);
        PreloadedDatabase<?> database = (PreloadedDatabase<?>) outcome.get(0);
        // Counting tables in sqlite_master proves that a real SQLite file now sits where the
        // garbage was.
        Cursor tables = database.getDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'", null);
        assertTrue(tables.moveToFirst());
        assertTrue(tables.getInt(0) > 0);
        tables.close();
        // Only that one file remains, so the replacement took the broken copy's place without
        // leaving a second file.
        assertEquals(Arrays.asList("taskcontent.5.1.FULL.dat"), Arrays.asList(context.getFilesDir().list()));
    }

    @Test
    public void packageWithoutItsDatabaseFailsAndLeavesNothingBehind() throws Exception {
        File source = new File(context.getCacheDir(), "taskcontent.5.2.FULL.dat.zip");
        write(source, "not a zip archive");
        File destination = new File(context.getCacheDir(), "unpacked");
        Outcome outcome = new Outcome();

        // Called directly with the Outcome listener, bypassing the manager.
        PreloadedDatabaseUnpacker.unpackDatabaseFromFile(context, TaskContentDatabaseDefinition.getInstance(), source, destination, outcome);
        waitFor(outcome);

        // Outcome is an ArrayList, so List equality compares it element by element with the
        // expected single failure.
        assertEquals(Arrays.asList(PreloadedDatabaseFailure.DATABASE_NOT_FOUND), outcome);
        // An empty destination shows that no partial file was left.
        assertEquals(0, destination.list().length);
        // The unpacker no longer counts itself as running for the target file.
        assertFalse(PreloadedDatabaseUnpacker.isUnpackerRunningForDestination(new File(destination, "taskcontent.5.2.FULL.dat")));
    }

    @Test
    public void packageWrittenByTheAppsOwnArchiverUnpacks() throws Exception {
        File database = new File(context.getCacheDir(), "taskcontent.5.2.FULL.dat");
        write(database, "the database's bytes");
        // Its deflated entry gives its size only after the data, in a data descriptor.
        File source = new File(context.getCacheDir(), "taskcontent.5.2.FULL.dat.zip");
        assertEquals(CompressionUtils.OperationResult.SUCCESS,
                CompressionUtils.createZipArchive(Arrays.asList(database), source));
        File destination = new File(context.getCacheDir(), "unpacked");
        Outcome outcome = new Outcome();

        PreloadedDatabaseUnpacker.unpackDatabaseFromFile(context, TaskContentDatabaseDefinition.getInstance(), source, destination, outcome);
        waitFor(outcome);

        // Success hands back the definition's shared instance itself.
        assertEquals(Arrays.asList(TaskContentDatabaseDefinition.getInstance()), outcome);
        // The unpacked file must carry the original bytes unchanged.
        assertEquals("the database's bytes", new String(Files.readAllBytes(new File(destination, "taskcontent.5.2.FULL.dat").toPath()), "UTF-8"));
    }

    @Test
    public void assetThatIsNotInThePackageFailsInsteadOfLeavingTheCallerWaiting() throws Exception {
        Outcome outcome = new Outcome();

        // The asset path differs in case from the metadata's file name and is not among the app's
        // assets; the listener must still hear CANNOT_OPEN.
        PreloadedDatabaseUnpacker.unpackDatabaseFromAssets(context, TaskContentDatabaseDefinition.getInstance(),
                "preloadedDatabases/taskcontent.5.2.full.dat.zip", PreloadedDatabaseMetaData.getInstance("taskcontent.5.2.FULL.dat.zip"),
                new File(context.getCacheDir(), "unpacked"), outcome);
        waitFor(outcome);

        assertEquals(Arrays.asList(PreloadedDatabaseFailure.CANNOT_OPEN), outcome);
    }

    /**
     * Publishes a build of the foods database in the server's catalogue, holding the given database file (stored,
     * so that its entry tells its size up front).
     */
    private static void publishFoodsDatabase(File database, int version) throws Exception {
        // Build names follow foods.en.5.<version>.FULL.dat, and the archive adds .zip to that
        // name.
        String name = "foods.en.5." + version + ".FULL.dat";
        // The catalogue lives in contentdb/5 under the server's files folder.
        File catalogue = new File(System.getProperty("server.files"), "contentdb/5");
        catalogue.mkdirs();
        byte[] bytes = Files.readAllBytes(database.toPath());
        ZipEntry entry = new ZipEntry(name);
        // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
        // rejects it.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(catalogue, name + ".zip")))) {
            zip.putNextEntry(entry);
            zip.write(bytes);
        }
    }

    /** The foods database's check for a newer build, as the launch starts it, run by its service. */
    private void checkForNewestFoodsDatabase() {
        // This call starts the update service, but Robolectric only records the start. The test
        // therefore builds that service from the recorded intent and handles the intent
        // synchronously.
        MasterFoodsDatabaseDefinition.getInstance().getManager(context).ensureDatabaseIsAvailableAndCheckForNewestVersion(0);
        Robolectric.buildIntentService(DownloadableDatabaseUpdateService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
    }

    @Test
    public void newerFoodsDatabaseInTheCatalogueIsDownloadedAndReplacesTheLocalOneTheLatestIsLeft() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        // The foods database is unpacked locally first, as version 1.
        PreloadedDatabase<MasterFoodsDatabaseDefinition> foods = FoodSearchTest.unpackFoodsDatabase(context);
        File folder = AndroidDatabaseLocations.getDatabaseFolder(context);
        // The catalogue's first build holds the same file as the local copy, so the check finds
        // nothing newer.
        publishFoodsDatabase(new File(folder, "foods.en.5.1.FULL.dat"), 1);

        checkForNewestFoodsDatabase();
        AppStart.letTheDeviceFinishItsDownloads();
        // The server answered that the app has the latest: nothing to download.
        assertTrue(new NoomTrainerSettings(context).getLastPreloadedDatabaseServerVersionCheckSuccess("foods") != null);
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // A second build, version 2, with the same bytes is now the newest in the catalogue.
        publishFoodsDatabase(new File(folder, "foods.en.5.1.FULL.dat"), 2);
        // The next day's check.
        PreloadedDatabases.clearVersionCheckTimestamps(context);
        checkForNewestFoodsDatabase();
        AppStart.letTheDeviceFinishItsDownloads();
        // The download unpacks to staging; the database's next query installs it.
        for (int i = 0; i < 400 && foods.getCurrentDatabaseVersion() != 2; i++) {
            // Up to 400 passes, 25 ms apart (about 10 seconds); each pass runs a query so the
            // staged build can be installed.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            foods.getDatabase().testViaSimpleSql();
        }
        assertEquals(2, foods.getCurrentDatabaseVersion());
        // The old file is gone, and only the version 2 file remains in the database folder.
        assertEquals(Arrays.asList("foods.en.5.2.FULL.dat"), Arrays.asList(folder.list()));
    }
}
