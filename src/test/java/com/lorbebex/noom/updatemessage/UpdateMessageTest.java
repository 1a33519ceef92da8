package com.lorbebex.noom.updatemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;
import com.lorbebex.resources.R;
import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.common.FullscreenDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/** The daily update message: the server's message for this version is shown on home; none shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMessageTest {

    /** The server, with files of this run's own: what the test publishes there reaches no other test class. */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.files", Files.createTempDirectory(new File("target").toPath(), "server-files").toString());
        LocalServer.start();
    }

    /** Publishes the server's update message for this app and version (1.0). */
    private static void publish(String json) throws Exception {
        File file = new File(System.getProperty("server.files"), "content/updates/android/coach/1.0/index.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The day's fetch, as the daily alarm's receiver makes it, until the app holds the answer. */
    private static void fetchUntil(BooleanSupplier answered) throws Exception {
        new DailyUpdateMessageFetchBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        for (int i = 0; i < 200 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void messageForThisVersionIsShownOnHomeAndNoneShowsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        AppStart.letTheAppBindItsServices();
        publish("{\"updateAvailable\":true,\"dialogs\":[{\"messageId\":\"v2\",\"version\":\"2.0\",\"startDate\":\"2020-01-01\","
                + "\"is_required\":true,\"headline\":\"Version 2.0 is out\",\"body\":\"Update to log recipes.\",\"imageUrl\":\"\"}]}");
        fetchUntil(() -> UpdateMessageUtils.getManager(app).getDialogToShow() != null);

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof FullscreenDialog && shown.isShowing());
        assertEquals("Version 2.0 is out", ((TextView) shown.findViewById(R.id.fullscreen_dialog_headline)).getText().toString());
        assertEquals("Update to log recipes.", ((TextView) shown.findViewById(R.id.fullscreen_dialog_text)).getText().toString());

        // A day later (the app's record of its last fetch says yesterday) the server has no message for this version.
        publish("{\"updateAvailable\":false}");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        new PreferenceFileHelper(app, ApplicationPreferences.getApplicationPrefsName()).setCalendar("UpdateMessagesLastFetchTime", yesterday);
        fetchUntil(() -> UpdateMessageUtils.getManager(app).getDialogToShow() == null);
        ShadowDialog.reset();

        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The day's alarm fires and its receiver books the next day's. */
    @Test
    public void theDailyFetchBooksTheNextOneWhenItsAlarmFires() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ScheduledBackgroundTaskManager.scheduleDailyUpdateMessageFetch(RuntimeEnvironment.getApplication());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
