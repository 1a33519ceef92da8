/*
 * Decides whether each of three non-task list items should show and builds them. Each built view
 * carries a private string tag, and the matching is...View check compares that tag, which is how
 * the task list tells them apart from task cards. Congratulations need today's tasks all done and
 * a paid user; the upsell needs an unpaid user past a completion count; do-more needs no setup
 * weight loss plan task or a done first one. Building the upsell logs a shown event and fills it
 * from the current promo; a click logs again and opens the buy screen.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoUtils;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.SlideDown;
import com.solveren.wlc.ui.DoMoreFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.SetupWeightlossPlanTaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.generator.FourDayRampTaskGenerator;
import com.lorbebex.resources.R;

import java.util.List;

public class NonTaskViewHelper {
    /**
     * Used only as view tags, so each value must stay distinct for the is...View checks.
     */
    private static final String TAG_DO_MORE = "TAG_DO_MORE";
    private static final String TAG_END_OF_DAY_CONGRATULATIONS = "TAG_END_OF_DAY_CONGRATULATIONS";
    private static final String TAG_END_OF_DAY_UPSELL = "TAG_END_OF_DAY_UPSELL";


    public static boolean shouldSeeEndOfDayCongratulations(Context context, DailyTasks dailyTasks) {
        // False for null tasks, a day other than today, any unfinished task or an unpaid user.
        return (dailyTasks != null && DateUtils.isToday(dailyTasks.getDay()) && dailyTasks.isEachTaskDone() && NoomIntegrationUtils.isPaidUser(context));
    }

    public static View getNewEndOfDayCongratulationsView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View endOfDayView = inflater.inflate(R.layout.end_of_day_slidedown_layout, null, false);
        endOfDayView.setTag(TAG_END_OF_DAY_CONGRATULATIONS);
        return endOfDayView;
    }

    public static boolean isEndOfDayCongratulationsView(View view) {
        return view != null && TAG_END_OF_DAY_CONGRATULATIONS.equals(view.getTag());
    }

    public static boolean shouldSeeEndOfDayUpsell(Context context, DailyTasks dailyTasks) {
        // Only for today and unpaid users; any other case returns false.
        if (dailyTasks != null && DateUtils.isToday(dailyTasks.getDay()) && !NoomIntegrationUtils.isPaidUser(context)) {
            boolean showEndOfDayUpsell = false;
            if (dailyTasks != null) {
                int completedTasks = dailyTasks.getNumberOfCompleteTasks();
                if (FourDayRampTaskGenerator.isFourDayRampDayOne(context)) {
                    // On ramp day one, all tasks done or at least 5 completed is enough.
                    showEndOfDayUpsell = dailyTasks.isEachTaskDone() || completedTasks >= 5;
                } else {
                    // Elsewhere, steps tasks do not count toward the needed total: with 7 tasks of
                    // which 1 is steps, 6 completed suffice, and 5 suffice anyway.
                    int minCompletedTasks = dailyTasks.getTaskCountExcept(Task.TaskType.STEPS);
                    showEndOfDayUpsell = completedTasks >= minCompletedTasks || completedTasks >= 5;
                }
            }
            return showEndOfDayUpsell;
        }
        return false;
    }

    public static View getNewEndOfDayUpsellView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent so the adapter can attach it; the tag marks it for
        // isEndOfDayUpsellView.
        final ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.upsell_ad_container, null, false);
        adView.setTag(TAG_END_OF_DAY_UPSELL);

        // Filling runs at creation, so each new upsell view logs one shown event.
        fillInUpsellResources(context, adView);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentPromo currentPromo = Promos.CURRENT_PROMOS.getCurrentPromo(context);
                SlideDown currentSlideDown = currentPromo.getCurrentSlideDown();
                if (currentSlideDown != null) {
                    PromoUtils.logPromoElementEvent(context, currentPromo, currentSlideDown, "slidedown_clicked");
                }
                ProBuyScreenActivity.launchBuyScreen(context, "slide_down");
            }
        });

        return adView;
    }
    /**
     * Uses the default layout unless the slide-down gives a positive layout id; inflating with
     * adView as root attaches the content to it.
     */
    private static void fillInUpsellResources(final Context context, ViewGroup adView) {
        CurrentPromo currentPromo = Promos.CURRENT_PROMOS.getCurrentPromo(context);
        SlideDown currentSlideDown = currentPromo.getCurrentSlideDown();
        if (currentSlideDown != null) {
            PromoUtils.logPromoElementEvent(context, currentPromo, currentSlideDown, "slidedown_shown");
        }
        int layoutResId = R.layout.slidedown_ad_layout;

        if (currentSlideDown != null && currentSlideDown.layoutResId > 0) {
            layoutResId = currentSlideDown.layoutResId;
        }

        View.inflate(context, layoutResId, adView);

        // Without a slide-down the layout keeps its own texts; the icon is set only for a non-zero
        // id, the percentage only when the view exists and a discount is set.
        if (currentSlideDown != null) {
            ViewUtils.setTextViewText(context, adView, R.id.slidedown_ad_headline, currentSlideDown.titleResId);
            ViewUtils.setTextViewText(context, adView, R.id.slidedown_ad_text_view, currentSlideDown.textResId);
            if (currentSlideDown.iconResId != 0) {
                ViewUtils.setImageViewImage(adView, R.id.slidedown_ad_image_view, currentSlideDown.iconResId);
            }
            ViewUtils.setTextViewText(context, adView, R.id.slidedown_learn_more_button, currentSlideDown.buttonTextResId);
            TextView percentageTextView = (TextView) adView.findViewById(R.id.promo_percentage_text);
            if (percentageTextView != null && currentSlideDown.discountPercent != null) {
                percentageTextView.setText(currentSlideDown.discountPercent.toString());
            }
        }
    }

    public static boolean isEndOfDayUpsellView(View view) {
        return view != null && TAG_END_OF_DAY_UPSELL.equals(view.getTag());
    }

    /**
     * Show the Do More view only if there is no setup weight loss plan task or the first one is done.
     */
    public static boolean shouldSeeDoMore(DailyTasks dailyTasks) {
        // A null list gives false and an empty one true; otherwise only the first task's done
        // state counts. dailyTasks must be non-null, as it is dereferenced here.
        List<SetupWeightlossPlanTaskDecorator> setupWeightLossTasks = dailyTasks.getTasksByType(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN);

        return setupWeightLossTasks != null && (setupWeightLossTasks.isEmpty() || setupWeightLossTasks.get(0).isDone());
    }

    public static View getNewDoMoreView(final Context context, final DailyTasks dailyTasks) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View doMoreView = inflater.inflate(R.layout.do_more_task_layout, null);
        doMoreView.setTag(TAG_DO_MORE);
        doMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, DoMoreFragment.class);
                // The screen opens on the start of the tasks' day, not the current time.
                intent = ActivityDataUtils.getActivityStarter(context, intent).withCurrentDate(DateUtils.getBeginningOfDay(dailyTasks.getDay())).getIntent();

                context.startActivity(intent);
            }
        });

        return doMoreView;
    }

    /**
     * Matches only views built by getNewDoMoreView, through the tag.
     */
    public static boolean isDoMoreView(View view) {
        return view != null && TAG_DO_MORE.equals(view.getTag());
    }
}
