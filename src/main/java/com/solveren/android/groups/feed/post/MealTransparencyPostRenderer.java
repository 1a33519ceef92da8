/*
 * Builds a bar chart comparing meals logged this week with last week. renderPost stores the
 * container and post data in fields. Only when collapsePictures is set does it inflate the chart,
 * fill it through setUpNonExpandedLayout, and make the whole container open an expanded activity
 * with the data as JSON. Entry 0 of the weekly list is read as this week and entry 1 as last week.
 * Last week gets two bars, one for its whole total and one for meals up to today's weekday. After
 * layout, a posted Runnable measures the views and places the weekday label and pointer beside
 * last week's bar.
 */
package com.solveren.android.groups.feed.post;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.MealTransparencyExpandedViewActivity;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.post.MealTransparencyPostData;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Draws the meal-logging comparison chart. Views and post data are kept in fields, which always
 * belong to the latest renderPost call; the click listener and the Runnable posted after layout
 * use local copies taken when they were set up.
 */
public class MealTransparencyPostRenderer implements Renderer {

    private final FragmentContext context;
    private ViewGroup container;
    private MealTransparencyPostData postData;
    private TextView lastWeekText, lastWeekDayText;
    private View secondBar;
    private ImageView pointer;

    public MealTransparencyPostRenderer(FragmentContext context) {
        this.context = context;
    }

    @Override
    public void renderPost(ViewGroup container, GroupPostDecorator post, boolean collapsePictures) {
        if (!(post.getPostData() instanceof MealTransparencyPostData)) {
            return;
        }

        this.container = container;
        this.postData = (MealTransparencyPostData) post.getPostData();

        // Without collapsePictures nothing is inflated or bound, and only the fields are updated.
        if (collapsePictures) {
            ViewGroup.inflate(context, R.layout.groups_meal_transparency_post, container);
            setUpNonExpandedLayout();

            // Go to expanded view
            final MealTransparencyPostData postData = this.postData;
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap reports a click event to the server, then passes the serialized post
                    // data under the "MEAL_DATA" extra.
                    NoomGroupsUtilities.sendEventToServer("meal_transparency_post_clicked");
                    Intent intent = new Intent(context, MealTransparencyExpandedViewActivity.class);
                    String mealData = JsonUtils.toJsonNoRethrow(postData);
                    intent.putExtra("MEAL_DATA", mealData);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Reads the container and postData fields, so it must run after renderPost has set them. It
     * also refreshes the view fields the positioning Runnable copies.
     */
    private void setUpNonExpandedLayout() {

        final TextView thisWeekCount = (TextView) container.findViewById(R.id.this_week_count);
        final TextView lastWeekCount = (TextView) container.findViewById(R.id.last_week_count);
        final TextView lastWeekCountInvisible = (TextView) container.findViewById(R.id.last_week_count_invisible);

        lastWeekText = (TextView) container.findViewById(R.id.last_week_text);
        lastWeekDayText = (TextView) container.findViewById(R.id.last_week_day_text);

        final View firstBar = container.findViewById(R.id.this_week_bar);
        final View secondBarTotal = container.findViewById(R.id.last_week_total_bar);
        secondBar = container.findViewById(R.id.last_week_bar);
        pointer = (ImageView)container.findViewById(R.id.pointer_icon);

        final List<MealTransparencyPostData.WeeklyMealData> weeklyMealDataList = postData.getMealData();

        // If there isn't last week's meal data, just show this week's and remove bar for last week
        if (weeklyMealDataList.size() <= 1) {
            container.findViewById(R.id.last_week_container).setVisibility(View.GONE);
            lastWeekDayText.setVisibility(View.GONE);
            pointer.setVisibility(View.GONE);

            if (weeklyMealDataList.size() > 0) {
                firstBar.setLayoutParams(getParamsForWeight(firstBar, 100f));
                thisWeekCount.setText(Integer.toString(weeklyMealDataList.get(0).getTotalMeals()));
            } else {
                firstBar.setLayoutParams(getParamsForWeight(firstBar, 0f));
                thisWeekCount.setText("0");
            }

        } else { // Otherwise, show both bars
            int numMealsLoggedFirstBar = weeklyMealDataList.get(0).getTotalMeals();
            // The partial count uses today's Calendar, so last week is cut off at the current day
            // of the week.
            int numMealsLoggedSecondBar = weeklyMealDataList.get(1).getMealsUpToDayOfWeek(Calendar.getInstance());
            int numMealsLoggedSecondBarTotal = weeklyMealDataList.get(1).getTotalMeals();
            thisWeekCount.setText(Integer.toString(numMealsLoggedFirstBar));
            lastWeekCount.setText(Integer.toString(numMealsLoggedSecondBarTotal));
            lastWeekCountInvisible.setText(Integer.toString(numMealsLoggedSecondBarTotal));

            // The weekday name is always the long US English form, whatever the device locale.
            String dayStr = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
            lastWeekDayText.setText(context.getString(R.string.meal_transparency_last_week_day, dayStr, numMealsLoggedSecondBar));

            float percent;
            // Bars scale against the larger of this week's total and last week's total. If both
            // are zero, all three bars get weight 1 and the positioning step is skipped.
            if (Math.max(numMealsLoggedFirstBar, numMealsLoggedSecondBarTotal) == 0) {
                firstBar.setLayoutParams(getParamsForWeight(firstBar, 0f));
                secondBar.setLayoutParams(getParamsForWeight(secondBar, 0f));
                secondBarTotal.setLayoutParams(getParamsForWeight(secondBarTotal, 0f));
            } else {
                if (numMealsLoggedFirstBar > numMealsLoggedSecondBarTotal) {
                    firstBar.setLayoutParams(getParamsForWeight(firstBar, 100f));
                    percent = (numMealsLoggedSecondBar * 100f) / numMealsLoggedFirstBar;
                    secondBar.setLayoutParams(getParamsForWeight(secondBar, percent));
                    percent = (numMealsLoggedSecondBarTotal * 100f) / numMealsLoggedFirstBar;
                    secondBarTotal.setLayoutParams(getParamsForWeight(secondBarTotal, percent));
                } else {
                    // Example: this week 10, last week 20 in total and 8 up to today gives last
                    // week's total bar 101, this week 1 + 50 = 51, and the partial bar 1 + 40 =
                    // 41. When this week is larger, the partial and total bars are both scaled
                    // against this week instead.
                    secondBarTotal.setLayoutParams(getParamsForWeight(secondBarTotal, 100f));
                    percent = (numMealsLoggedFirstBar * 100f) / numMealsLoggedSecondBarTotal;
                    firstBar.setLayoutParams(getParamsForWeight(firstBar, percent));
                    percent = (numMealsLoggedSecondBar * 100f) / numMealsLoggedSecondBarTotal;
                    secondBar.setLayoutParams(getParamsForWeight(secondBar, percent));
                }

                // Adjust the position of the square for last week's day text and pointer based on the layout's measurements
                final TextView lastWeekText = this.lastWeekText;
                final TextView lastWeekDayText = this.lastWeekDayText;
                final View secondBar = this.secondBar;
                final ImageView pointer = this.pointer;
                // Posting to the view's queue defers the work until the new weights have been laid
                // out and measured widths are known.
                lastWeekText.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastWeekTextWidth = lastWeekText.getMeasuredWidth();
                        // The text's right padding is used as the pointer width.
                        int pointerWidth = lastWeekText.getPaddingRight();
                        int barWidth = secondBar.getMeasuredWidth();

                        int leftMargin = lastWeekTextWidth;
                        // When the bar is wider than the day label, the label's right edge lands
                        // at text width + bar width + pointer width. For example, text 120, bar
                        // 200, pointer 16 and label 150 give a margin of 186. Otherwise the label
                        // starts right after the text.
                        if (barWidth > lastWeekDayText.getMeasuredWidth()) {
                            leftMargin += barWidth + pointerWidth - lastWeekDayText.getMeasuredWidth();
                        }

                        LinearLayout.LayoutParams params = getParamsForLeftMargin(leftMargin);
                        lastWeekDayText.setLayoutParams(params);
                        lastWeekDayText.setVisibility(View.VISIBLE);

                        // The pointer's left margin is text width minus pointer width plus bar
                        // width, which is 304 with the numbers above.
                        params = getParamsForLeftMargin(lastWeekTextWidth - pointerWidth + barWidth);
                        pointer.setLayoutParams(params);
                        pointer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Changes and returns the bar's existing params, so the cast needs LinearLayout params.
     * Setting them back makes the layout re-measure. The weight is 1 + percentage, so 0 still
     * gives weight 1, and the bar is centred vertically.
     */
    private LinearLayout.LayoutParams getParamsForWeight(View bar, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bar.getLayoutParams();
        params.weight = 1 + weight;
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * Fresh wrap-content params whose only margin is on the left, used to place the day label and
     * pointer by offset.
     */
    private LinearLayout.LayoutParams getParamsForLeftMargin(int leftMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, 0, 0, 0);
        return params;
    }
}
