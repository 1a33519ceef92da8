/*
 * Drives the groups sign-up flow and the groups tab under Robolectric, against a local server
 * started once for the class. Before each test the database singleton is reset and the user is
 * given an access code but no account. page() and tab() idle the main looper before looking up the
 * showing fragment, so pending fragment transactions are applied first. Three tests check page
 * order, which page the tab picks and that a failed profile upload leaves the user in place. The
 * last test signs up for real, uploads a photo and profile, joins, and reads the group feed after
 * the app starts again.
 */
package com.solveren.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.NoomLaunchActivity;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.android.groups.signup.GroupsBioFragment;
import com.solveren.android.groups.signup.GroupsDoneFragment;
import com.solveren.android.groups.signup.GroupsPhotoConfirmFragment;
import com.solveren.android.groups.signup.GroupsPhotoTakeFragment;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.LocalServer;

/**
 * Groups sign-up: the flow's pages in order, the groups tab's choice of page, sign-ups failing cleanly for a user
 * without an account, and, with the server stand-in, a sign-up to the end that places the user in a group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsSignUpTest {

    /**
     * The Robolectric application, fetched again before each test; every settings object in these
     * tests is built on it.
     */
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any @Before runs, so each test's network calls
        // have a server to reach.
        LocalServer.start();
    }

    @Before
    public void userWithoutGroup() {
        context = RuntimeEnvironment.getApplication();
        // Nulling the static singleton by reflection makes the next database lookup open one for
        // this test's application, not reuse one bound to an earlier test's application.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        // An access code with no account behind it, the state in which the failure tests expect
        // sign-up to fail; the end-to-end test replaces it through UserSteps.signUp.
        new AccessCodeSettings(context).setAccessCode("me");
    }

    private static void waitForToast() throws InterruptedException {
        // Polls for up to 200 rounds of 25 ms, about 5 s, stopping at the first toast; on timeout
        // it returns quietly, so the caller's assertEquals on the toast text reports the miss.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            // The sleep gives the request thread time to answer; idling then runs what it posted
            // to the main thread, such as the toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Fragment page(FragmentActivity flow) {
        // Idling first applies pending fragment transactions, so the page container holds the page
        // just navigated to.
        shadowOf(Looper.getMainLooper()).idle();
        return flow.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /** The page the groups tab shows, wherever the hosting screen placed the tab. */
    private static Fragment tab(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return shown(screen.getSupportFragmentManager());
    }

    /**
     * Depth-first walk through each fragment's child managers; the first GroupsMultiModeFragment
     * found answers with the child in its mode container, otherwise the result is null.
     */
    private static Fragment shown(FragmentManager manager) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof GroupsMultiModeFragment) {
                return fragment.getChildFragmentManager().findFragmentById(R.id.multi_mode_fragment_container);
            }
            // Null entries in the fragment list are skipped instead of recursed into.
            Fragment inner = fragment == null ? null : shown(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void flowGoesBioPhotoConfirmAndAFailedUploadKeepsTheUserOnTheLastPage() throws Exception {
        // setup() takes the activity through create, start and resume, so the first page is
        // already attached.
        ProgramGroupsSignUpFlowActivity flow = Robolectric.buildActivity(ProgramGroupsSignUpFlowActivity.class).setup().get();
        assertTrue(page(flow) instanceof GroupsBioFragment);

        // Name and bio are both required.
        shadowOf(flow).clickMenuItem(R.id.action_next);
        // Next with both fields empty stays on the bio page.
        assertTrue(page(flow) instanceof GroupsBioFragment);
        ((EditText) flow.findViewById(R.id.groups_signup_bio_name)).setText(" Anna ");
        ((EditText) flow.findViewById(R.id.groups_signup_bio_description)).setText("Walking every day");
        shadowOf(flow).clickMenuItem(R.id.action_next);

        // The photo page has no Next: choosing a picture moves on by itself.
        assertTrue(page(flow) instanceof GroupsPhotoTakeFragment);
        // A null item shows the photo page removes Next from the options menu.
        assertNull(shadowOf(flow).getOptionsMenu().findItem(R.id.action_next));
        // Advances the flow directly, reaching the confirm page without a camera result.
        flow.showNextPage();
        assertTrue(page(flow) instanceof GroupsPhotoConfirmFragment);
        assertNotNull(shadowOf(flow).getOptionsMenu().findItem(R.id.action_next));

        // Next on the confirm page starts the upload, which fails for a user with no account and
        // shows the error toast.
        shadowOf(flow).clickMenuItem(R.id.action_next);
        waitForToast();

        assertEquals(flow.getString(R.string.groups_signup_error_uploading_profile), ShadowToast.getTextOfLatestToast());
        // After the failure the confirm page is still showing and the activity stays open, so the
        // user can try again.
        assertTrue(page(flow) instanceof GroupsPhotoConfirmFragment);
        assertFalse(flow.isFinishing());
        // The name was saved locally before the upload, trimmed of the spaces typed around it.
        assertEquals("Anna", new NoomGroupsLocalSettings(context).getGroupProfileData().name);
    }

    @Test
    public void groupsTabOffersSignUpAndAFailedJoinLeavesItOffered() throws Exception {
        // Hosts the groups tab in a modal card activity; tab() finds its page through the nested
        // fragment managers.
        FragmentActivity screen = Robolectric.buildActivity(SimpleModalCardActivity.class,
                SimpleModalCardActivity.getIntentToStartActivity(context, GroupsMultiModeFragment.class)).setup().get();
        // Sign-up is not marked complete yet, so the tab offers the purpose page with its join
        // button.
        assertTrue(tab(screen) instanceof GroupsPurposeFragment);

        // Joining from this page sends the profile, so it fails the same way as the flow's upload.
        AppStart.tap(screen.findViewById(R.id.groups_purpose_join_button));
        waitForToast();

        assertEquals(screen.getString(R.string.groups_signup_error_uploading_profile), ShadowToast.getTextOfLatestToast());
        // The failed join must not set the completed flag; with it set, the tab would switch to
        // the waiting page, as the next test shows.
        assertFalse(new NoomGroupsLocalSettings(context).getSignupFlowCompletedStatus());
        assertTrue(tab(screen) instanceof GroupsPurposeFragment);
    }

    @Test
    public void signedUpUserWithoutGroupYetSeesTheWaitingPage() {
        // Only the completed flag is set and no group is stored, which the tab shows as the
        // waiting page.
        new NoomGroupsLocalSettings(context).setSignupFlowCompletedStatus(true);

        FragmentActivity screen = Robolectric.buildActivity(SimpleModalCardActivity.class,
                SimpleModalCardActivity.getIntentToStartActivity(context, GroupsMultiModeFragment.class)).setup().get();

        assertTrue(tab(screen) instanceof GroupsDoneFragment);
    }

    /**
     * Native graphics let takePicture encode a real JPEG for the upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpToTheEndSendsTheProfileAndJoiningPlacesTheUserInAGroup() throws Exception {
        // Creates an account on the local server and replaces the access code set in @Before.
        UserSteps.signUp("anna@example.com");
        NoomIntegrationUtils.setProAndPlatinum(context, true, false);
        ProgramGroupsSignUpFlowActivity flow = Robolectric.buildActivity(ProgramGroupsSignUpFlowActivity.class).setup().get();
        ((EditText) flow.findViewById(R.id.groups_signup_bio_name)).setText("Anna");
        ((EditText) flow.findViewById(R.id.groups_signup_bio_description)).setText("Walking every day");
        shadowOf(flow).clickMenuItem(R.id.action_next);
        assertTrue(page(flow) instanceof GroupsPhotoTakeFragment);
        // The take button opens a picker dialog; takePicture picks its first item and answers the
        // camera intent with a written image.
        AppStart.tap(flow.findViewById(R.id.groups_signup_photo_take_button));
        UserSteps.takePicture(flow);
        assertTrue(page(flow) instanceof GroupsPhotoConfirmFragment);

        // The photo goes up, then the profile; the app starts.
        shadowOf(flow).clickMenuItem(R.id.action_next);
        // The photo and profile go up off the main thread, so this waits up to 10 s for the flow
        // to start its next activity.
        UserSteps.waitFor(() -> shadowOf(flow).peekNextStartedActivity() != null);
        Intent launch = shadowOf(flow).getNextStartedActivity();
        assertEquals(NoomLaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The home screen needs free storage, a phone id and bound services before the app can be
        // landed from the launch intent.
        UserSteps.prepareThePhone();
        AppStart.land(launch);

        // The groups entry offers joining; the user joins and waits for a group.
        FragmentActivity home = UserSteps.openGroupsFromTheDrawer().get();
        assertTrue(tab(home) instanceof GroupsPurposeFragment);
        AppStart.tap(home.findViewById(R.id.groups_purpose_join_button));
        // The join is asynchronous; the tab switches to the waiting page once it has gone through.
        UserSteps.waitFor(() -> tab(home) instanceof GroupsDoneFragment);

        // At the app's next start it learns the group, and the groups entry shows its feed.
        AppStart.land(AppStart.startIntent(null, null));
        // After a fresh start with a null start intent, the member profile appears once the app
        // has fetched it; it is looked up by the access code that sign-up stored.
        UserSteps.waitFor(() -> NoomGroupsUtilities.hasGroupMemberProfile(context));
        GroupMemberList.GroupMemberEntry me = NoomGroupsUtilities.getGroupMemberProfile(context, new AccessCodeSettings(context).getAccessCode());
        assertEquals("Anna", me.profile.name);
        assertEquals("Walking every day", me.profile.description);
        // The picture URL must lie under the server's profile-pictures path, which shows the photo
        // went there; the URL is the failure message.
        assertTrue(me.profile.profilePictureURL, me.profile.profilePictureURL.startsWith(
                System.getProperty("server.url") + "/noom-app/groups/profile-pictures/"));
        Activity feedScreen = UserSteps.openGroupsFromTheDrawer().get();
        final ListView feed = feedScreen.findViewById(android.R.id.list);
        // More than one row means the feed has loaded; row 0 must show the new-member notice with
        // the entered name.
        UserSteps.waitFor(() -> feed.getAdapter().getCount() > 1);
        List<String> joined = AppStart.visibleText(feed.getAdapter().getView(0, null, feed));
        assertTrue(joined.toString(), joined.contains(feedScreen.getString(R.string.groups_new_member_notification_ticker, "Anna")));
    }
}
