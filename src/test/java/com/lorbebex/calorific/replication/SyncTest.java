/*
 * Runs the app's sync end to end against LocalServer, which is started once for the class. The
 * first test signs up, then logs food, a weigh-in and a manual workout, uploads them and waits for
 * the completion broadcast. It then clears the app's data, logs in to the same account and
 * downloads. After the download it checks that the food and weight values are back. Background
 * work only advances through AppStart's helpers: runTheStartedServices runs what the app started,
 * and waitUntil polls while idling the main looper. The second test checks that a setting inserted
 * from a replicated object keeps the uuid it came with.
 */
package com.lorbebex.calorific.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.security.AuthenticationRequestHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import server.LocalServer;

/** Sync: what the user logs goes up to the server through the app's sync services and comes back down after the app's data is cleared. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Runs once before either test signs up or syncs, so both share one server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void loggedFoodWeighInAndWorkoutGoUpAndComeBackDownAfterTheDataIsCleared() throws Exception {
        // Robolectric gives the device no free storage and no device id until told, and these
        // helpers supply both.
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        final Application app = RuntimeEnvironment.getApplication();
        AuthenticationHelper.signup(app, AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest("sync@example.com",
                "secret1", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        // Signup completes in the background, so the test polls until an account exists.
        AppStart.waitUntil(() -> new AccountSettings(app).hasAccount());
        // Kept so the later login can be shown to reach this same account.
        String accessCode = new AccessCodeSettings(app).getAccessCode();

        // The start of today is the one key used both to log the food day and to read it back.
        final Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // Logs 95 calories at lunch, the total expected after the download.
        FoodLoggingUtils.createFoodLoggingController(app, today, TimeSlot.LUNCH)
                .logFoodFromMasterOrCustomFood(FoodType.GREEN, "fruits", UUID.randomUUID(), null, 95, 1.0,
                        Collections.singletonMap("unitName", "1 cup"), null);
        DataStore.getInstance(app).actions().store(new WeighInAction(LocalDate.now(), 81.5f));
        Activity manualInput = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        // Pressing the save menu item on the manual input screen logs a workout with whatever that
        // screen holds.
        shadowOf(manualInput).getOptionsMenu().performIdentifierAction(R.id.manual_input_save, 0);
        // Robolectric only records started services, so the ones the saves started are run here.
        AppStart.runTheStartedServices();

        final boolean[] uploadedAndDownloaded = new boolean[2];
        // The receiver is registered before syncing so the completion broadcasts can set the two
        // flags.
        new CalorificReplicationBroadcastReceiver(new CalorificReplicationAdapter() {
            @Override
            public void onUploadComplete() {
                uploadedAndDownloaded[0] = true;
            }

            @Override
            public void onDownloadComplete() {
                uploadedAndDownloaded[1] = true;
            }
        }).register(app);
        CalorificReplicationService.syncToServer(app);
        AppStart.runTheStartedServices();
        // Waits for the upload flag, and also for the first exercise record to report a sent time
        // above 0.
        AppStart.waitUntil(() -> uploadedAndDownloaded[0] && ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(app).getTimeSent(0) > 0);

        AppStart.clearTheAppsData();
        // After clearing, the food day and weigh-in are gone locally, so anything found later came
        // from the server.
        assertEquals(0, FoodLoggingUtils.getFoodEntriesTable(app).getFoodDay(today).getTotalCalories());
        assertNull(DataStore.getInstance(app).actions().queries().getLatestOfType(WeighInAction.class));
        AuthenticationHelper.login(app, AuthenticationRequestHelper.createEmailAndPasswordLoginRequest("sync@example.com",
                "secret1", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        // The same access code as before signup shows the login reached the original account.
        AppStart.waitUntil(() -> accessCode.equals(new AccessCodeSettings(app).getAccessCode()));

        CalorificReplicationService.syncFromServer(app);
        AppStart.runTheStartedServices();
        AppStart.waitUntil(() -> uploadedAndDownloaded[1]);
        assertEquals(95, FoodLoggingUtils.getFoodEntriesTable(app).getFoodDay(today).getTotalCalories());
        // The 81.5 kg weigh-in returns within a float tolerance of 0.01.
        assertEquals(81.5f, DataStore.getInstance(app).actions().queries().getLatestOfType(WeighInAction.class).getWeightInKg(), 0.01f);
    }

    @Test
    public void aSettingNewFromTheServerKeepsTheServersUuid() throws Exception {
        SettingsTable settings = SettingsTable.getInstance(RuntimeEnvironment.getApplication());
        UUID serverUuid = UUID.randomUUID();
        // Inserts a Setting with local id -1 and a fresh uuid, passing that uuid as the replicated
        // one.
        settings.executeInsertUpdateFromReplicatedObject(
                new Setting(-1, serverUuid, Setting.SettingName.TIMES_SEEN_SAVED_MEALS, "3").toJsonObject(), serverUuid);

        // The stored row keeps the uuid that came with the object instead of getting a new one.
        assertEquals(serverUuid, settings.getSetting(Setting.SettingName.TIMES_SEEN_SAVED_MEALS).uuid);
    }
}
