/*
 * Runs the local data package-and-upload on the app's configured collectors and records which
 * listener callback fires. One test serves a JDK HttpServer on a free local port and points the S3
 * address flag at it, then unzips the body it received and checks the database, folder tree and
 * identity entries and the uploaded URI. The other runs without starting a server and expects a
 * failure. Both check the cache directory is empty afterwards; upload() blocks for up to 10 s
 * waiting for either callback.
 */
package com.solveren.android.localDataUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.Flag;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Local data upload: the app's collectors are packed into one zip and put to the S3 server flag's address. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataUploadTest {

    private Context context;
    /**
     * Each callback appends one entry, the uploaded URI or "failed", so its size tells how many
     * callbacks ran.
     */
    private final List<String> outcome = new ArrayList<String>();

    @Before
    public void userWithData() {
        context = RuntimeEnvironment.getApplication();
        // Resets the database singleton, then opens the database so a file exists for the package
        // to include.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        new AccessCodeSettings(context).setAccessCode("me");
        NoomDatabase.getInstance(context).getWritableDatabase();
    }

    private void upload() throws InterruptedException {
        LocalDataUploadManager.packageAndUploadLocalData(context, true, "me",
                AppConfiguration.get().getLocalDataCollectors(),
                CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.LOCAL_DATA_UPLOAD),
                new LocalDataUploadManager.LocalDataUploadListener() {
                    @Override
                    public void onDataUploadComplete(String packageFileName, String uploadedUri) {
                        outcome.add(uploadedUri);
                    }

                    @Override
                    public void onDataUploadFailed() {
                        outcome.add("failed");
                    }
                });
        // Polls up to 400 rounds of 25 ms, 10 s in all, idling the main looper so callbacks posted
        // there run, and stops at the first outcome.
        for (int i = 0; i < 400 && outcome.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void packageHoldsIdentityDatabasesAndFolderTreeAndIsPutUnderTheUsersFolder() throws Exception {
        // An S3 stand-in on this machine that takes the PUT and keeps its body.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Port 0 lets the system choose a free port, read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler keeps the whole request body, answers 200 with -1, meaning no response body,
        // and closes the exchange so the client's request completes.
        server.createContext("/", exchange -> {
            body.write(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // The upload takes its destination from this flag.
        ServerFlags.AMAZON_S3_SERVER_URL = Flag.setValue(address);

        upload();
        server.stop(0);

        assertEquals(1, outcome.size());
        // The URI must sit under a folder named by the access code, with a file name that starts
        // with the access code and a dash.
        assertTrue(outcome.get(0), outcome.get(0).startsWith(address + "/noom-app/local-data/me/me-"));
        List<String> entries = new ArrayList<String>();
        String identity = null;
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body.toByteArray()));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            entries.add(entry.getName());
            if (entry.getName().equals("deviceIdentity.json")) {
                // ZipInputStream ends at the current entry's end, so the \A delimiter makes
                // Scanner return that entry's whole text as one token.
                identity = new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
            }
        }
        assertTrue(entries.toString(), entries.contains("databases/" + NoomDatabase.getInstance(context).getDatabaseName()));
        assertTrue(entries.toString(), entries.contains("applicationDataFolderTree.json"));
        assertTrue(identity, identity.contains("\"accessCode\": \"me\""));
        // Nothing is left behind in the cache.
        assertEquals(0, context.getCacheDir().list().length);
    }

    @Test
    public void uploadToAServerThatIsAwayIsReportedAsFailed() throws Exception {
        // No server is started here, so the listener must report failure.
        upload();

        assertEquals("[failed]", outcome.toString());
        // The package is removed from the cache after a failed upload too.
        assertEquals(0, context.getCacheDir().list().length);
    }
}
