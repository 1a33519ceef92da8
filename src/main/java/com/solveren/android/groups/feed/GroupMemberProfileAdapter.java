package com.solveren.android.groups.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.common.PrivateConversationActivity;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

/**
 * One listener serves both the row and its message icon. Each view carries its list position as a
 * tag.
 */
public class GroupMemberProfileAdapter extends ArrayAdapter<GroupMemberList.GroupMemberEntry>
        implements View.OnClickListener {

    private final Context context;
    private final String selfAccessCode;
    private UserMessagesTable messagesTable;
    private final LayoutInflater inflater;

    public GroupMemberProfileAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        // Read once. It hides the message button on the user's own row and must not be null.
        this.selfAccessCode = new AccessCodeSettings(context).getAccessCode();
        this.messagesTable = new UserMessagesTable(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.groups_member_list_row_layout, null);
        }

        GroupMemberList.GroupMemberEntry memberEntry = getItem(position);
        // The default profile lets a member without a stored profile still render.
        NoomProfile profile = new ProfileDataAccess(context).getNoomProfileOrDefault(memberEntry.accessCode);

        // Add profile image
        ImageView profileView = (ImageView) row.findViewById(R.id.profile_image);
        PicassoImageLoader.getPicasso(context).load(profile.profilePictureURL)
                .resizeDimen(R.dimen.profile_image_size_small, R.dimen.profile_image_size_small)
                .centerCrop()
                .placeholder(R.drawable.default_profile_photo)
                .into(profileView);

        // add name text
        TextView nameView = (TextView) row.findViewById(R.id.member_name);
        String name = profile.name;

        // Every entry's membershipData must be non-null here.
        boolean isFacilitator = memberEntry.membershipData.isLeader();
        if (isFacilitator) {
            name = context.getString(R.string.group_members_profiles_facilitator, name);
        }
        nameView.setText(name);

        // Setup the view on click stuff
        row.setOnClickListener(this);
        // Rows are recycled, so the position tag is set again on every bind.
        row.setTag(R.id.list_position_key, position);

        int unreadCount = this.messagesTable.getNumUnreadMessagesFromAccessCode(memberEntry.accessCode);
        renderPrivateMessageLayout(row, position, unreadCount, memberEntry);

        return row;
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag(R.id.list_position_key);
        GroupMemberList.GroupMemberEntry memberEntry = getItem(position);

        // The message icon and the row share this handler, and the view id decides which screen
        // opens.
        if (view.getId() == R.id.private_message_layout) {
            view.setTag(R.id.list_position_key, null);
            Intent messagingIntent = new Intent(context, PrivateConversationActivity.class);
            messagingIntent.putExtra(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE,
                    memberEntry.accessCode);
            int messageCount = this.messagesTable.getNumMessagesWithAccessCode(memberEntry.accessCode);
            // With no prior messages, the conversation opens straight to compose.
            if (messageCount == 0) {
                messagingIntent.putExtra(PrivateConversationActivity.START_COMPOSE_SCREEN, true);
            }
            context.startActivity(messagingIntent);
        } else {
            view.setTag(R.id.list_position_key, null);
            Intent intent = ActivityDataUtils
                    .getActivityStarter(context, SimpleModalCardActivity.class)
                    .extendFromExistingBundle(
                            SimpleModalCardActivity.createExtras(GroupMemberProfileFragment.class))
                    .getIntent();
            intent.putExtra(GroupMemberProfileFragment.MEMBER_ACCESS_CODE, memberEntry.accessCode);
            context.startActivity(intent);
        }
    }

    private void renderPrivateMessageLayout(View row, int position, int unreadCount,
            GroupMemberList.GroupMemberEntry memberEntry) {
        ImageView messageLayout = (ImageView) row.findViewById(R.id.private_message_layout);
        // Users cannot message themselves, so their own row hides the icon.
        boolean isThisMe = selfAccessCode.equals(memberEntry.accessCode);

        if (isThisMe) {
            messageLayout.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            messageLayout.setOnClickListener(this);
            messageLayout.setTag(R.id.list_position_key, position);
            // The unread count becomes the drawable's level, which sets how the icon looks.
            messageLayout.setImageLevel(unreadCount);
        }
    }
}
