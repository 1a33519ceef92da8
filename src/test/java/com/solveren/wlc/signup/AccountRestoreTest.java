/*
 * A single end-to-end Robolectric test runs the app against LocalServer, which is started once for
 * the class. It signs up, logs a dinner food entry, a weigh-in and a manually entered workout, and
 * waits until they are uploaded. Then it clears the app's data, is refused on a wrong password,
 * logs in with the right one, and lets the restore activity run to the home screen. Network
 * replies and background services are not driven by the looper alone, so waitFor polls a
 * condition. Between checks it sleeps, runs started services and advances the main looper.
 */
package com.solveren.wlc.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.replication.CalorificReplicationAdapter;
import com.lorbebex.calorific.replication.CalorificReplicationBroadcastReceiver;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.wlc.ui.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.LocalServer;

/** Log-in after the app's data is cleared: the restore screen brings back what the account logged, and lands on home. */
@RunWith(RobolectricTestRunner.class)
public class AccountRestoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the class's test, so the server is up before sign-up sends anything.
        LocalServer.start();
    }

    /** Lets the server answer and the app's services run, moving the clock on a tenth of a second a turn. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 400 turns. Each turn sleeps 25 ms of real time so other threads can
        // progress, then moves the looper clock on 100 ms. That is about 10 s of real sleep and 40
        // s of looper time in all.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            AppStart.runTheStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so it also passes if it became true
        // during the last turn, and fails with "timed out" otherwise.
        assertTrue("timed out", condition.call());
    }

    /**
     * The sign-up and log-in forms use the same field and menu ids, so one helper fills and
     * submits either.
     */
    private static void enter(Activity emailForm, String email, String password) {
        ((EditText) emailForm.findViewById(R.id.email_sign_in_email)).setText(email);
        ((EditText) emailForm.findViewById(R.id.email_sign_in_password)).setText(password);
        shadowOf(emailForm).clickMenuItem(R.id.action_next);
    }

    @Test
    public void logInAfterTheDataIsClearedRestoresWeighInFoodAndWorkoutAndAWrongPasswordIsRefused() throws Exception {
        // Device storage, a phone id and service binding are set up before sign-up, because the
        // account and sync calls below depend on them.
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        AppStart.letTheAppBindItsServices();
        final Application app = RuntimeEnvironment.getApplication();
        enter(Robolectric.buildActivity(EmailSignUpActivity.class).setup().get(), "restore@example.com", "secret1");
        // Sign-up is done only once an account is stored, and later steps log data under that
        // account.
        waitFor(() -> new AccountSettings(app).hasAccount());
        final Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // The 240 given here is the day's calorie total that must come back after the restore. The
        // entry goes into today's dinner slot.
        FoodLoggingUtils.createFoodLoggingController(app, today, TimeSlot.DINNER).logFoodFromMasterOrCustomFood(
                FoodType.YELLOW, "fruits", UUID.randomUUID(), null, 240, 1.0, Collections.singletonMap("unitName", "1 cup"), null);
        // The weigh-in is stored as a data-store action for today at 92.5 kg.
        DataStore.getInstance(app).actions().store(new WeighInAction(LocalDate.now(), 92.5f));
        Activity manualInput = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        // Saving the manual input form creates the workout at index 0. Its time spent exercising
        // is recorded so the restored copy can be compared with it.
        shadowOf(manualInput).getOptionsMenu().performIdentifierAction(R.id.manual_input_save, 0);
        final ExerciseHistoryManager history = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(app);
        final long workoutTime = history.getExerciseInfo(0).timeSpentExercising;
        // A one-element array lets the anonymous adapter set a flag that the lambda below can
        // read, since both can capture only effectively final locals.
        final boolean[] uploaded = new boolean[1];
        // The receiver is registered before the sync starts, so the upload-complete callback
        // cannot be missed.
        new CalorificReplicationBroadcastReceiver(new CalorificReplicationAdapter() {
            @Override
            public void onUploadComplete() {
                uploaded[0] = true;
            }
        }).register(app);
        CalorificReplicationService.syncToServer(app);
        // The data is wiped only after both conditions hold: the food upload reported completion,
        // and the workout has a nonzero sent time.
        waitFor(() -> uploaded[0] && history.getTimeSent(0) > 0);

        // From here the device holds no account or logged data, so anything seen later must come
        // from the server.
        AppStart.clearTheAppsData();
        Activity logIn = Robolectric.buildActivity(EmailLogInActivity.class).setup().get();
        enter(logIn, "restore@example.com", "wrong12");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        Dialog refused = ShadowDialog.getLatestDialog();
        String text = String.valueOf(((TextView) refused.findViewById(R.id.simple_dialog_text)).getText());
        // Only the start of the dialog text is compared, so any text after the incorrect-password
        // message is ignored.
        assertTrue(text, text.startsWith(logIn.getString(R.string.account_incorrect_password)));
        // Dismissing the refusal keeps it from counting as a showing dialog in the final check.
        refused.dismiss();

        enter(logIn, "restore@example.com", "secret1");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // take it to build the restore screen.
        waitFor(() -> shadowOf(logIn).peekNextStartedActivity() != null);
        final Activity restore = Robolectric.buildActivity(AccountDataRestoreActivity.class,
                shadowOf(logIn).getNextStartedActivity()).setup().get();
        // The restore screen finishes itself once its work ends, which is the signal that
        // restoring is over.
        waitFor(restore::isFinishing);
        Activity home = AppStart.land(shadowOf(restore).getNextStartedActivity());

        assertEquals(HomeActivity.class, home.getClass());
        // No restore step failed: the sync error dialog never showed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The restored values must match what was logged before the wipe: 240 calories today, 92.5
        // kg within 0.01, and one workout with the same time spent.
        assertEquals(240, FoodLoggingUtils.getFoodEntriesTable(app).getFoodDay(today).getTotalCalories());
        assertEquals(92.5f, DataStore.getInstance(app).actions().queries().getLatestOfType(WeighInAction.class).getWeightInKg(), 0.01f);
        ExerciseHistoryManager restored = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(app);
        assertEquals(1, restored.getNumberOfTracks());
        assertEquals(workoutTime, restored.getExerciseInfo(0).timeSpentExercising);
    }
}
