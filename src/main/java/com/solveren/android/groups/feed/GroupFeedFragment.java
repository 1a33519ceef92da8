/*
 * Shows the group feed as a list fragment with swipe-to-refresh and a loading footer, backed by a
 * GroupFeedAdapter. When the view is created, it sends an open ping (once per saved-state
 * lifetime), builds the adapter and footer, and attaches the scroll and refresh listeners. On
 * resume it registers the adapter's receiver, which also starts the feed and message downloads,
 * then clears group notifications and may show one-time dialogs. On pause it unregisters the
 * receiver. While the list scrolls to its end, the fragment asks the adapter for older posts, and
 * the adapter reports back through setRefreshing and setIsEnd. The overflow menu opens the member
 * list, notification preferences, the guideline pages, a feedback email or the leave-group
 * confirmation.
 */
package com.solveren.android.groups.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsNotificationController;
import com.solveren.android.groups.LeaveGroupController;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.uiutils.WebViewActivity;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.preferences.GroupsNotificationPreferenceActivity;
import com.lorbebex.resources.R;

public class GroupFeedFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    /**
     * Bundle key that keeps hasSentOpenEvent across recreation, so a restored fragment does not
     * send the open ping again.
     */
    private static final String STATE_OPEN_EVENT = "hasSentOpenEvent";

    //---------------------Private---------------------//
    private GroupFeedAdapter adapter;
    private FragmentContext context;
    private PostButtonController postButtonController;
    private SwipeRefreshLayout refreshLayout;

    // Footer specific
    private View footer;
    private ProgressBar footerProgressBar;
    private TextView footerText;
    /**
     * Set only through setIsEnd; while it is true, onScroll does not show the footer progress bar.
     */
    private boolean isEnd;
    private boolean hasSentOpenEvent;

    /**
     * Kept only in memory, so the new-message dialog appears at most once per fragment instance,
     * and a recreated fragment may show it again.
     */
    private boolean hasUserSeenGroupsNewMessageDialog = false;

    // Default startup
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate your view
        footer = inflater.inflate(R.layout.groups_loading_footer_layout, null);
        // The footer is inflated without a parent here and attached to the list in onViewCreated.
        return inflater.inflate(R.layout.groups_feed_layout, container, false);
    }

    // Populate views with data that is dependant on the activity
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup adapter
        context = new FragmentContext(this);

        // Restores the flag so the check below sees whether the ping was already sent.
        if (savedInstanceState != null) {
            hasSentOpenEvent = savedInstanceState.getBoolean(STATE_OPEN_EVENT);
        }

        if (!hasSentOpenEvent) {
            new GroupsDataController(context).sendOpenPing();
            hasSentOpenEvent = true;
        }
        postButtonController = new PostButtonController(this);
        // The adapter's callbacks use refreshLayout and footerProgressBar, which are assigned
        // later in this method. This is fine because events reach it only after registerReceiver
        // runs in onResume.
        adapter = new GroupFeedAdapter(this);

        // Load the loading and done footers
        getListView().addFooterView(footer);
        footerProgressBar = (ProgressBar) footer.findViewById(R.id.group_feed_progress_bar);
        footerText = (TextView) footer.findViewById(R.id.group_feed_footer_text);

        // The footer is attached before the adapter is set, an order older ListView versions
        // require.
        setListAdapter(adapter);
        getListView().setOnScrollListener(this);

        // Setup refresh layout
        refreshLayout = (SwipeRefreshLayout) context.findViewById(R.id.refresh_view);
        // Colors cycled by the swipe-to-refresh spinner.
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.sea, (R.color.sun), (R.color.eggplant));
        refreshLayout.setOnRefreshListener(this);

        // Setup overflow menu
        setHasOptionsMenu(true);
    }

    private void maybeShowGroupsNewMessageDialog() {
        UserMessagesTable messagesTable = new UserMessagesTable(context);
        int numUnreadMessages = messagesTable.getNumUnreadMessagesFromGroupMembers();
        // Shown only when group members have sent unread messages and this instance has not shown
        // the dialog yet.
        if (!this.hasUserSeenGroupsNewMessageDialog && numUnreadMessages > 0) {
            NoomGroupsUtilities.showNewPrivateMessageDialog(context, numUnreadMessages);
            this.hasUserSeenGroupsNewMessageDialog = true;
        }
    }

    private void maybeShowFirstMemberDialog() {
        NoomGroupsLocalSettings localSettings = new NoomGroupsLocalSettings(context);
        int groupSize = NoomGroupsUtilities.getGroupSize(context);
        // Shown only when the user is the group's sole member and the persisted flag is unset, so
        // it appears once across launches.
        if (groupSize == 1 && !localSettings.getFirstMemberDialogShown()) {
            String title = context.getString(R.string.groups_first_member_title);
            String text = context.getString(R.string.groups_first_member);

            String accessCode = AccessCodeSettings.getAccessCode(context);
            GroupMemberList.GroupMemberEntry member = NoomGroupsUtilities.getGroupMemberProfile(context, accessCode);
            // A missing profile or membership record falls back to the regular member text.
            boolean isFacilitator = member != null && member.membershipData != null && member.membershipData.isLeader();
            if (isFacilitator) {
                text = context.getString(R.string.groups_first_member_facilitator);
            }
            SimpleDialog.createSimpleDialog(context).withTitle(title).withText(text).show();
            localSettings.setFirstMemberDialogShown(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the flag so that the open ping is not re-sent after recreation.
        outState.putBoolean(STATE_OPEN_EVENT, hasSentOpenEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        NoomGroupsLocalSettings localSettings;
        // Set title
        context.setTitle(R.string.home_tab_group_title);

        // User already in a group, no signup flow needed
        localSettings = new NoomGroupsLocalSettings(context);
        // Reaching the feed means the user is already in a group, so the clustering and
        // signup-flow states are cleared.
        localSettings.setIsWaitingForManualClustering(false);
        localSettings.setSignupFlowCompletedStatus(false);

        //Register Receiver
        adapter.registerReceiver();

        // Clear the notifications
        GroupsNotificationController notificationController = new GroupsNotificationController(context);
        // Opening the feed clears the pending group, feed and new-member notifications.
        notificationController.clearNewGroupNotifications();
        notificationController.clearFeedNotifications();
        notificationController.clearNewMemberNotifications();

        // Show the groups new message dialog if applicable
        maybeShowGroupsNewMessageDialog();
        // Both dialog checks run on every resume, and each one guards itself against repeating.
        maybeShowFirstMemberDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are received only while the
        // fragment is resumed.
        adapter.unregisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only delegates to the superclass.
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feed_overflow_menu, menu);

        // check if we should show the facilitator_guidelines menu
        if (NoomGroupsUtilities.isFacilitator(context)) {
            // The facilitator guidelines item is made visible only for facilitators.
            menu.findItem(R.id.facilitator_guidelines).setVisible(true);
        }

        // remove leave group option if part of structured program
        if (NoomIntegrationUtils.isStructuredProgramUser(context)) {
            // Structured-program users cannot leave the group from this menu.
            menu.findItem(R.id.leave_switch).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids return false, so other handlers can process them.
        boolean handled = true; //Whether the menu item was handled
        int itemId = item.getItemId();

        if (itemId == R.id.member_profiles) {
            context.startActivity(new Intent(context, GroupMemberListActivity.class));
        } else if (itemId == R.id.notifications) {
            context.startActivity(new Intent(context, GroupsNotificationPreferenceActivity.class));
        } else if (itemId == R.id.help_guidelines) {
            WebViewActivity.startWebViewActivity(context, context.getString(R.string.help_guidelines_link), true);
        } else if (itemId == R.id.facilitator_guidelines) {
            WebViewActivity.startWebViewActivity(context, context.getString(R.string.help_facilitator_guidelines_link), true);
        } else if (itemId == R.id.send_feedback) {
            EmailUtils.composeEmail(context,
                    new ProgramConfigurationSettings(context).getSupportEmail(),
                    context.getString(R.string.groups_feedback_email_subject),
                    getFeedbackEmailBody(),
                    context.getString(R.string.groups_feedback_email_picker_text));
        } else if (itemId == R.id.leave_switch) {
            LeaveGroupController leaveGroupController = new LeaveGroupController(context);
            leaveGroupController.showConfirmationDialog();
        } else {
            handled = false;
        }

        return handled;
    }

    private String getFeedbackEmailBody() {
        // Appends a footer carrying the user's access code to the fixed email body.
        return context.getString(R.string.groups_feedback_email_body)
                + context.getString(R.string.groups_feedback_email_body_footer,
                        new AccessCodeSettings(context).getAccessCode());
    }

    public void setRefreshing(boolean isRefreshing) {
        // Only one loading indicator is shown: while the footer spinner is visible, a request to
        // refresh leaves the swipe spinner off.
        refreshLayout.setRefreshing(isRefreshing && footerProgressBar.getVisibility() != View.VISIBLE);
    }

    public void setIsEnd(boolean isEnd) {
        // When the feed is at its end, the spinner is removed and the footer text becomes
        // invisible but keeps its space. When it is not at the end, only the spinner is shown
        // again and the text is left as it was.
        this.isEnd = isEnd;
        if (isEnd) {
            footerProgressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.INVISIBLE);
        } else {
            footerProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // totalItemCount includes the footer row. Example: 20 posts plus the footer give 21, so
        // first 17 with 4 visible makes 21 >= 21 and the condition holds once the footer is on
        // screen.
        boolean isScrollingToEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (isScrollingToEnd) {
            adapter.maybeLoadFeeds();

            // The footer spinner reappears only while the feed is not at its end.
            if (!isEnd) {
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
        // Read marking runs on every scroll callback, including those near the end.
        adapter.onScroll(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for the latest feed; the spinner is then driven by the adapter's
        // loading events.
        adapter.startFeedDownload();
    }

}
