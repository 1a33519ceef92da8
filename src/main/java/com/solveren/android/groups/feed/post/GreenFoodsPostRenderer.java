/*
 * Draws a two-bar chart comparing green-food counts for two weeks. renderPost inflates the layout
 * into the container and writes the "week of" range. It uses isForCurrentWeek to pick which count
 * goes on the top bar, labels both bars, and sizes them as LinearLayout weights, with the larger
 * count as the full bar. getDateRangeString formats the post's start and end dates, and
 * getParamsForWeight turns a percentage into a weight.
 */
package com.solveren.android.groups.feed.post;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.shared.groups.model.post.GreenFoodsPostData;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GreenFoodsPostRenderer implements Renderer {
    private final FragmentContext context;

    public GreenFoodsPostRenderer(FragmentContext context) {
        this.context = context;
    }

    @Override
    public void renderPost(ViewGroup container, GroupPostDecorator post, boolean collapsePictures) {
        if (!(post.getPostData() instanceof GreenFoodsPostData)) {
            return;
        }

        ViewGroup.inflate(context, R.layout.groups_green_foods_post, container);

        TextView weekOf = (TextView)container.findViewById(R.id.groups_green_foods_week_of);
        TextView thisWeekLabel = (TextView)container.findViewById(R.id.groups_green_foods_chart_text_one);
        TextView otherWeekLabel = (TextView)container.findViewById(R.id.groups_green_foods_chart_text_two);
        View firstBar = container.findViewById(R.id.groups_green_foods_first_bar);
        View secondBar = container.findViewById(R.id.groups_green_foods_second_bar);

        GreenFoodsPostData postData = (GreenFoodsPostData)post.getPostData();
        String WeekOfText = context.getString(R.string.green_foods_post_week_of, getDateRangeString(postData, R.string.green_foods_full_date_format));
        weekOf.setText(WeekOfText);

        float percent;
        int numGreenFoodsTopBar, numGreenFoodsBottomBar;

        // For the current week, the post's own count is the top bar and the compare week's count
        // is the bottom bar, labelled as last week. Otherwise the two swap, and the bottom label
        // spells out its date range in compact form.
        if (postData.isForCurrentWeek()) {
            numGreenFoodsTopBar = postData.numGreenFoods;
            numGreenFoodsBottomBar = postData.numGreenFoodsInCompareWeek;
            otherWeekLabel.setText(String.format(context.getString(R.string.green_foods_last_week), numGreenFoodsBottomBar));
        } else {
            numGreenFoodsTopBar = postData.numGreenFoodsInCompareWeek;
            numGreenFoodsBottomBar = postData.numGreenFoods;
            String compareWeekString = getDateRangeString(postData, R.string.green_foods_compact_date_format);
            otherWeekLabel.setText(context.getString(R.string.green_foods_label_format, numGreenFoodsBottomBar, compareWeekString));
        }

        thisWeekLabel.setText(String.format(context.getString(R.string.green_foods_this_week), numGreenFoodsTopBar));

        // With both counts zero, both bars get the same weight of 1 and no division takes place.
        if (Math.max(numGreenFoodsTopBar, numGreenFoodsBottomBar) == 0) {
            firstBar.setLayoutParams(getParamsForWeight(0f));
            secondBar.setLayoutParams(getParamsForWeight(0f));
        } else if (numGreenFoodsTopBar > numGreenFoodsBottomBar) {
            firstBar.setLayoutParams(getParamsForWeight(100f));
            percent = (numGreenFoodsBottomBar * 100f) / numGreenFoodsTopBar;
            secondBar.setLayoutParams(getParamsForWeight(percent));
        } else {
            percent = (numGreenFoodsTopBar * 100f) / numGreenFoodsBottomBar;
            firstBar.setLayoutParams(getParamsForWeight(percent));
            secondBar.setLayoutParams(getParamsForWeight(100f));
        }
    }

    /**
     * Both dates are formatted with the pattern from the given string resource in the device's
     * default locale, then inserted into the range string.
     */
    private String getDateRangeString(GreenFoodsPostData postData, int dateFormatString) {
        String dateFormat = context.getString(dateFormatString);
        Calendar startDate = postData.getStartDateCalendar();
        Calendar endDate = postData.getEndDate();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return context.getString(R.string.green_foods_date_range, formatter.format(startDate.getTime()), formatter.format(endDate.getTime()));
    }

    /**
     * Width 0 lets the weight alone set the bar length, and adding 1 keeps a zero-count bar at
     * weight 1 rather than 0.
     */
    private LinearLayout.LayoutParams getParamsForWeight(float weight) {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1 + weight);
    }
}
