/*
 * Renders one group of consecutive messages from a single sender: a round avatar, one
 * MessageRowView per message stacked in a vertical list, and an optional date separator and time
 * stamp taken from the group's last message. setData fills the view and may be called again on a
 * reused view. Each call resets the avatar colors, rebuilds the message list and hides the
 * separator and time stamp before deciding whether to show them again. The avatar starts as the
 * sender's initial on a colored circle and is swapped for the profile picture only when a Picasso
 * load succeeds, with setupPicture switching the two views through its callback.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.common.android.utils.TimeFormatUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;

public class MessageGroupRowView extends RelativeLayout {

    /**
     * Picasso instance from the shared loader helper, used both to load and to cancel avatar
     * requests for this row.
     */
    private Picasso imageLoader;
    private CustomFontView noPictureTextView;
    private ImageView userProfilePicture;
    private TextView timeStamp;
    private TextView separator;
    private LinearLayout messageList;

    private Context context;

    public MessageGroupRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageGroupRowView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.message_group_row_layout, this);
        imageLoader = PicassoImageLoader.getPicasso(context);

        separator = (TextView) findViewById(R.id.message_group_row_separator);
        userProfilePicture = (ImageView) findViewById(R.id.message_group_row_picture_user);
        // INVISIBLE rather than GONE keeps the picture's space in the layout while the initial
        // placeholder shows; it becomes visible only after a successful load.
        userProfilePicture.setVisibility(View.INVISIBLE);
        noPictureTextView = (CustomFontView) findViewById(R.id.message_group_row_picture_empty);
        messageList = (LinearLayout) findViewById(R.id.message_group_row_message_list);
        timeStamp = (TextView) findViewById(R.id.message_group_timestamp);
    }

    /**
     * Expects a non-empty list, since the first model supplies the sender and the last supplies
     * the separator and time stamp dates. MessageRenderer passes the entry's first-of-day flag as
     * showSeparator and its last-group flag as showTimeStamp.
     */
    public void setData(List<? extends MessagingFeedModel> feedModels, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener, boolean showSeparator, boolean showTimeStamp) {

        NoomProfile profile = feedModels.get(0).getFromProfile();
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        // A group belongs to the current user when the sender's access code matches the one stored
        // in settings; this picks the avatar colors and is passed to every row to style its
        // bubble.
        boolean isUser = profile != null && profile.accessCode.equals(accessCodeSettings.getAccessCode());


        String profilePictureUrl = null;
        String name = null;

        if (profile != null) {
            profilePictureUrl = profile.profilePictureURL;
            name = profile.name;
        }


        if (name != null) {
            // The placeholder shows the first character of the name upper-cased, for example "ana"
            // gives "A".
            String initial = name.substring(0, 1).toUpperCase();
            noPictureTextView.setText(initial);
        } else {
            noPictureTextView.setText("");
        }

        int defaultBackground = R.drawable.circle_sun_lightest;
        int fontColor = R.color.grey_dark;
        if(isUser ) {
            defaultBackground = R.drawable.circle_pbr;
            fontColor = R.color.white;
        }
        // Colors are set on every call, not just for the user, because a reused view may still
        // hold the other style.
        noPictureTextView.setBackgroundResource(defaultBackground);
        noPictureTextView.setTextColorId(fontColor);
        noPictureTextView.setVisibility(View.VISIBLE);
        setupPicture(profilePictureUrl);

        // Rows are rebuilt from scratch on each call, so no row state from an earlier bind
        // survives in the list.
        messageList.removeAllViews();

        for (MessagingFeedModel feedModel : feedModels) {

            boolean isTopRow = feedModel == feedModels.get(0);
            // Only the last message is flagged, and only when the group shows its time stamp;
            // MessageRowView stores this as its very-last-row state, which stops clicks from
            // toggling its status line.
            boolean showTimestampOnThisRow = showTimeStamp && feedModel == feedModels.get(feedModels.size() - 1);
            MessageRowView messageRow = new MessageRowView(context);
            messageRow.render(feedModel, onFailedMessageClickListener, isUser, isTopRow, showTimestampOnThisRow);

            messageList.addView(messageRow);

        }

        // Hidden first so a reused view that showed them for an earlier group does not keep them.
        timeStamp.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        if(showSeparator || showTimeStamp) {
            MessagingFeedModel feedModel = feedModels.get(feedModels.size() - 1);
            Calendar timestamp = feedModel.getServerTimestamp();
            if(showSeparator) {
                String dateString = DateFormatUtils.formatDate(context, timestamp, true);
                dateString = dateString.toUpperCase();
                separator.setText(dateString);
                separator.setVisibility(View.VISIBLE);
            }

            if(showTimeStamp) {
                String timestampString = TimeFormatUtils.formatTime(context, timestamp);
                timestampString = timestampString.toUpperCase();
                timeStamp.setText(timestampString);
                timeStamp.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupPicture(String profilePictureUrl) {

        // Cancelling matters on a reused view: a load started for a previous sender could
        // otherwise finish later and show the wrong picture.
        if ( StringUtils.isEmpty(profilePictureUrl) ) {
            imageLoader.cancelRequest(userProfilePicture);
            userProfilePicture.setVisibility(View.INVISIBLE);
            noPictureTextView.setVisibility(View.VISIBLE);
        } else {
            // The placeholder stays visible until the load reports success, and comes back if the
            // load fails.
            com.squareup.picasso.Callback imageLoaderCallBack = new com.squareup.picasso.Callback.EmptyCallback(){
                @Override public void onSuccess(){
                    super.onSuccess();
                    noPictureTextView.setVisibility(View.GONE);
                    userProfilePicture.setVisibility(View.VISIBLE);
                }
                @Override public void onError(){
                    super.onError();
                    userProfilePicture.setVisibility(View.INVISIBLE);
                    noPictureTextView.setVisibility(View.VISIBLE);
                }
            };
            imageLoader.load(profilePictureUrl)
                    .resizeDimen(R.dimen.profile_image_size_small, R.dimen.profile_image_size_small)
                    .centerCrop()
                    .into(userProfilePicture, imageLoaderCallBack);
        }
    }


}
