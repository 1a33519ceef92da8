package com.solveren.android.groups;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.wlc.signup.EmailSignUpActivity;
import com.solveren.wlc.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the groups tests' users do on the app's screens while the server stand-in answers. */
final class UserSteps {

    private UserSteps() {
    }

    /**
     * While the server answers, lets the clock run with real time and the main looper work, until the condition
     * holds (at most 10 s).
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new user signs up on the email sign-up screen, on a phone of their own: one that has no access code yet. */
    static void signUp(final String email) throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        new AccessCodeSettings(context).setAccessCode(null);
        Activity screen = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.email_sign_in_email)).setText(email);
        ((EditText) screen.findViewById(R.id.email_sign_in_password)).setText("secret");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        waitFor(() -> new AccountSettings(context).hasAccount() && email.equals(new AccountSettings(context).getAccount().principal));
        // Its "done" card closes itself, and the app goes on to its launcher.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The user has tapped the screen's picture button: takes a photo in the picker, and the camera writes a
     * JPEG where the app asked (the test needs native graphics).
     */
    static void takePicture(Activity screen) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The phone the home screen runs on: free storage, a phone id, and the services the app binds. */
    static void prepareThePhone() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        AppStart.letTheAppBindItsServices();
    }

    /** Opens the home screen and its drawer's groups entry. */
    static ActivityController<HomeActivity> openGroupsFromTheDrawer() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = controller.get();
        ListView drawer = home.findViewById(R.id.nav_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (AppStart.visibleText(row).contains(home.getString(R.string.home_tab_group_title))) {
                drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
