package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * Lists group members with the facilitator first. It reloads on resume and again after messages
 * download, so the unread counts stay current.
 */
public class GroupMemberListFragment extends ListFragment {

    private GroupMemberProfileAdapter adapter;
    private FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_member_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup adapter
        context = new FragmentContext(this);
        adapter = new GroupMemberProfileAdapter(context, R.layout.groups_member_list_row_layout);
        getListView().setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored data shows first, and the messages refresh then updates it.
        loadMemberProfilesList();
        startMessagesDownload();
    }

    public void startMessagesDownload() {
        new MessagingDataAccess(context).refreshMessages(new MessagingDataAccess.RefreshMessagesCallback() {

            @Override
            public void onSuccess(List<MessagingFeedModel> loadedMessages, List<MessagingFeedModel> newMessages) {
                // Reloads so that the message icons reflect newly downloaded messages. On failure
                // the list stays as it is.
                loadMemberProfilesList();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Loads all the members of the group, sorted so that the facilitator is
     * first in the list
     */
    private void loadMemberProfilesList() {
        // Clearing first keeps repeated loads from duplicating members.
        adapter.clear();
        List<GroupMemberList.GroupMemberEntry> members = NoomGroupsUtilities.getProfilesWithFacilitatorFirst(context);
        for (GroupMemberList.GroupMemberEntry member : members) {
            adapter.add(member);
        }
    }
}
