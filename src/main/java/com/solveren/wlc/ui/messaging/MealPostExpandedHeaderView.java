/*
 * Header for the expanded meal post screen: it inflates a layout with two text views and fills
 * them from a meal message's time slot long name and its food day's date, the date formatted by
 * DateFormatUtils.formatRelativeDayDate.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.wlc.messaging.decorators.UserMealMessageDecorator;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class MealPostExpandedHeaderView extends RelativeLayout {
    
    private Context context;
    
    private TextView timeSlotText;
    private TextView dateText;

    public MealPostExpandedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MealPostExpandedHeaderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates into this view first, because the two text views are looked up from the inflated
     * children.
     */
    private void init(Context context) {
        inflate(context, R.layout.meal_message_expanded_post_header, this);
        this.context = context;
        timeSlotText = (TextView) findViewById(R.id.meal_message_expanded_post_timeslot);
        dateText = (TextView) findViewById(R.id.meal_message_expanded_post_date);        
    }
    
    /**
     * The message must carry a time slot and a food day, since both are read here without checks.
     */
    public void setData(UserMealMessageDecorator mealMessage) {
        TimeSlot timeslot = mealMessage.getTimeSlot();
        String timslotString = context.getString(TimeSlotUtils.getSlotLongNameResId(timeslot));
        String formattedDateText = DateFormatUtils.formatRelativeDayDate(getContext(), mealMessage.getFoodDay().getDate(), true);
        timeSlotText.setText(timslotString);
        dateText.setText(formattedDateText);
    }

}
