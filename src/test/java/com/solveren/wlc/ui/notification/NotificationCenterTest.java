/*
 * Tests the notification badge. Each one builds a NotificationCenter on a fresh MenuBuilder of a
 * bare AppCompatActivity and reads its count text from the private field
 * notificationCountTextView. Setup resets the cached database and the group member cache, then
 * stores the user, the coach and a group list with one member. The tests check three things: the
 * count for unread messages in UserMessagesTable under each combination of the coach and group
 * flags, where a tap on the count leads, and when the tutorial popup appears and reports its
 * dismissal.
 */
package com.solveren.wlc.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.android.groups.decorator.GroupMemberCache;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserNormalMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.storage.CoachingSettings;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.notification.NotificationCenter;
import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.NavDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** Notification centre: the badge counts unread messages from the coach and group members; a tap goes to the chat; the tutorial callout. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private static final String USER = "USER0001";
    private static final String COACH = "COACH001";
    private static final String MEMBER = "MEMBER01";

    private Application app;
    private AppCompatActivity screen;

    @Before
    public void userWithCoachAndGroup() {
        app = RuntimeEnvironment.getApplication();
        // Clears process-wide cached state, so each test sees only the settings and messages it
        // stores itself.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        GroupMemberCache.invalidate();
        new AccessCodeSettings(app).setAccessCode(USER);
        new CoachingSettings(app).setCoachProfile(new NoomProfile(COACH, "Anna", 35, null, "Your coach", null));
        new NoomGroupsLocalSettings(app).setGroupMemberList(new GroupMemberList(7, Arrays.asList(
                new GroupMemberList.GroupMemberEntry(MEMBER, null, null))));
        // A bare activity gives the badge a context, a menu inflater and a window for popups,
        // without any of the app's screens.
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static UserMessage message(String from, String to) {
        // A fresh random UUID makes repeated sender and recipient pairs separate rows. The badge
        // test counts every message built here as unread.
        return new UserNormalMessage(UUID.randomUUID(), from, to, "hi", null, false, Calendar.getInstance());
    }

    /** The badge as a screen puts it into its action bar menu. */
    private NotificationCenter badge(boolean hasCoach, boolean inGroup) {
        // The two booleans are the has-coach and in-group flags. A new MenuBuilder per call keeps
        // each badge separate from the others.
        return new NotificationCenter(new MenuBuilder(screen), screen, screen.getMenuInflater(), hasCoach, inGroup);
    }

    private TextView badgeView(NotificationCenter center) {
        // Reads the private count view by reflection, so renaming that field breaks every test
        // here.
        return ReflectionHelpers.getField(center, "notificationCountTextView");
    }

    @Test
    public void badgeCountsUnreadMessagesFromCoachAndGroupMembers() {
        List<UserMessage> messages = new ArrayList<>(Arrays.asList(message(COACH, USER), message(COACH, USER),
                message(MEMBER, USER), message(USER, COACH), message("STRANGER", USER)));
        UserMessagesTable table = new UserMessagesTable(app);
        table.insertNewMessages(messages);

        NotificationCenter center = badge(true, true);
        // Two from the coach, one from the group member; the user's own and a stranger's don't count.
        assertEquals("3", badgeView(center).getText().toString());
        // Coach only: the two coach messages count and the member's message does not. Group only:
        // just the member's single message counts.
        assertEquals("2", badgeView(badge(true, false)).getText().toString());
        assertEquals("1", badgeView(badge(false, true)).getText().toString());

        // Marking the coach's two messages read drops the count after refresh from 3 to 1, the
        // member's message.
        table.markAsReadWith(COACH);
        center.refresh();
        assertEquals("1", badgeView(center).getText().toString());
    }

    @Test
    public void tapGoesToTheCoachChatOrOffersTheChoiceWithAGroup() {
        badgeView(badge(true, false)).performClick();
        Intent coachChat = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), coachChat.getComponent().getClassName());
        // With a coach and no group, a tap opens HomeActivity on the COACH_MESSAGING tab.
        assertEquals(NavDrawer.LaunchTag.COACH_MESSAGING.name(), coachChat.getStringExtra(HomeActivity.INTENT_EXTRA_ACTIVE_NOOM_TAB));

        badgeView(badge(false, false)).performClick();
        // getNextStartedActivity took the previous intent off the queue, so null here shows that a
        // badge with neither coach nor group starts nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        badgeView(badge(true, true)).performClick();
        // With both a coach and a group, the tap shows a popup with two choices instead of
        // starting an activity.
        PopupWindow callout = shadowOf(app).getLatestPopupWindow();
        assertTrue(callout != null && callout.isShowing());
        ListView choices = callout.getContentView().findViewById(R.id.list);
        assertEquals(2, choices.getAdapter().getCount());
    }

    @Test
    public void tutorialShowsAfterLayoutAndReportsItsDismissal() {
        NotificationCenter center = badge(true, true);
        final List<Boolean> dismissed = new ArrayList<>();
        center.showNotificationCenterTutorial(null, () -> dismissed.add(true));
        // Asking for the tutorial shows nothing yet; it waits for the badge to be laid out.
        assertEquals(null, shadowOf(app).getLatestPopupWindow());

        // A global layout on the badge's view tree triggers the tutorial. Idling the looper runs
        // what it posted.
        badgeView(center).getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow callout = shadowOf(app).getLatestPopupWindow();
        assertTrue(callout != null && callout.isShowing());

        callout.dismiss();
        // Dismissing the callout calls the callback exactly once.
        assertEquals(Arrays.asList(true), dismissed);
    }

    @Test
    public void tutorialShowsOnceTheBadgeIsPutOnTheScreen() {
        NotificationCenter center = badge(true, true);
        center.showNotificationCenterTutorial(null, () -> { });
        // As the action bar takes the menu's badge in after the tutorial was asked for.
        screen.addContentView(badgeView(center).getRootView(), new ViewGroup.LayoutParams(100, 100));
        // Idling lets the attached view lay out and run the posted work, after which the callout
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow callout = shadowOf(app).getLatestPopupWindow();
        assertTrue(callout != null && callout.isShowing());
    }
}
