/*
 * Renders a meal post row as a bold title built from the meal's date and lowercase time slot,
 * followed by the latest group of its messages. The original post and its comments are put into
 * one list, MessagingFeedEntry.groupMessages splits that list into groups, and only the last group
 * is shown, through a MessageGroupRowView. Messages outside that group are counted and shown as an
 * earlier-comments label.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.wlc.messaging.decorators.UserMealMessageDecorator;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class MealPostRowView extends RelativeLayout {
    
    private Context context;
    private CustomFontView title;
    private LinearLayout commentGroupsContainer;
    private TextView commentsText;

    public MealPostRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MealPostRowView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.meal_post_layout, this);
        this.context = context;
        title = (CustomFontView) findViewById(R.id.meal_post_title);
        commentGroupsContainer = (LinearLayout) findViewById(R.id.meal_post_contents);        
        commentsText = (TextView) findViewById(R.id.meal_post_comments_text);
    }
    
    /**
     * Can be called again on the same row: the container is emptied and a new group view is built
     * each time.
     */
    public void setData(UserMealMessageDecorator message, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener) {
        String formattedDateText = DateFormatUtils.formatRelativeDayDate(getContext(), message.getFoodDay().getDate(), true);
        TimeSlot timeslot = message.getTimeSlot(); 
        String timeslotString = TimeSlotUtils.getSlotLongNameLowerCase(timeslot, context);
        String titleMarkup = String.format(getResources().getString(R.string.meal_post_title), formattedDateText, timeslotString);
        title.setText(titleMarkup, R.color.grey_dark, CustomFont.BOLD);
        // Removes the group view from an earlier call so re-binding does not stack groups.
        commentGroupsContainer.removeAllViews();
        MessageGroupRowView messageGroupAdapter = new MessageGroupRowView(getContext());
        List<MessagingFeedModel> list = new ArrayList<>(message.getComments().size() + 1);
        
        // The post goes first, converted to a base decorator, so it is grouped alongside its
        // comments.
        list.add(UserMessageDecorator.toBaseDecorator(context, message));
        list.addAll(message.getComments());
        
        // only the most recent group is shown; the rest are counted as earlier comments
        List<MessagingFeedEntry> commentGroups = MessagingFeedEntry.groupMessages(list);
        // If grouping yields no groups, no messages are shown, the count stays zero and the label
        // is hidden.
        MessagingFeedEntry lastCommentGroup = commentGroups.isEmpty() ? null : commentGroups.get(commentGroups.size() - 1);
        int numberEarlierComments = 0;
        if (lastCommentGroup != null) {
            messageGroupAdapter.setData(lastCommentGroup.getMessages(), onFailedMessageClickListener, false, false);
            // Example: a post with 4 comments makes a list of 5; if the last group holds 2
            // messages, 3 earlier comments are reported.
            numberEarlierComments = list.size() - lastCommentGroup.getMessages().size();
        }
        
        if (numberEarlierComments > 0) {
            commentsText.setVisibility(View.VISIBLE);
            commentsText.setText(getResources().getString(R.string.post_earlier_comments, numberEarlierComments));
        } else {
            commentsText.setVisibility(View.GONE);
        }
        commentGroupsContainer.addView(messageGroupAdapter);
    }
}
