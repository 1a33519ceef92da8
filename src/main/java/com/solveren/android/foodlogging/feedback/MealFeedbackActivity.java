/*
 * Screen shown after a meal is logged. It reads the meal's date and time slot from the intent
 * extras, asking for defaults of today's start and the slot for the current time. It then asks
 * MealFeedbackController for at most max_feedback_modules modules and stacks their cards. The
 * screen also offers a colour breakdown, a more menu with save-meal and optional share-with-group
 * actions, and a close button. Closing may first show a meal-reminder prompt. finishActivity then
 * ends this screen and opens either the post-logging upsell or the coach home.
 */
package com.solveren.android.foodlogging.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.ShareMealWithGroupActivity;
import com.solveren.android.foodlogging.breakdown.BreakdownActivity;
import com.solveren.android.foodlogging.savedmeals.SavedMealsController;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.LearnAboutFoodLoggingUtils;
import com.solveren.wlc.upsell.PostFoodLoggingUpsellActivity;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.trainer.notification.MealReminderManager;
import com.lorbebex.noom.ui.CalloutList;
import com.lorbebex.noom.ui.SimpleCalloutListItemBuilder;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MealFeedbackActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private static final String UPSELL_ORIGIN_TAG = "weightloss_setup_upsell_screen";
	/**
	 * This is static but not final, and every onCreate overwrites it from the integer resource
	 * before addFeedbackModules reads it.
	 */
	private static int MAX_MODULES_IN_FEEDBACK;
	
	/**
	 * date and timeSlot are kept in fields because the breakdown button, the save-meal action and
	 * the share intent reuse them after onCreate.
	 */
	private Calendar date;
	private TimeSlot timeSlot;
	private View moreMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MAX_MODULES_IN_FEEDBACK = getResources().getInteger(R.integer.max_feedback_modules);
		
		Bundle extras = getIntent().getExtras();
		
		date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), extras, null);
		timeSlot = ActivityDataUtils.getTimeSlot(TimeSlotUtils.computeTimeSlotForCurrentTime(this), extras, null);
		
		// The content view must be set before the findViewById calls below, including the
		// container the feedback cards are added to.
		setContentView(R.layout.meal_feedback_screen);
		
		LinearLayout postFoodLoggingFeedbackLayout = (LinearLayout)findViewById(R.id.post_foodlogging_feedback_layout);
		
		addFeedbackModules(LayoutInflater.from(this), postFoodLoggingFeedbackLayout, date, timeSlot);
		
		findViewById(R.id.meal_feedback_food_color_breakdown).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent activityIntent = ActivityDataUtils.getActivityStarter(MealFeedbackActivity.this, BreakdownActivity.class)
						.withCurrentDate(date)
						.getIntent();
				startActivity(activityIntent);
			}
		});
		
		this.moreMenu = findViewById(R.id.meal_feedback_more_menu);
		this.moreMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMoreMenu();
			}
		});
		
		View closeButton = findViewById(R.id.post_foodlogging_feedback_close_button);
		closeButton.setOnClickListener(this);
	}
	
	private void addFeedbackModules(LayoutInflater inflater, LinearLayout feedbackLayout, Calendar currentDate, TimeSlot timeSlot)
	{
		MealFeedbackController mealFeedbackController = new MealFeedbackController(
				this, 
				inflater, 
				currentDate, 
				timeSlot);
		// The list is capped at MAX_MODULES_IN_FEEDBACK, which is why that field must be assigned
		// earlier in onCreate.
		List<FeedbackModule> feedbackModules = mealFeedbackController.computeMealFeedback(MAX_MODULES_IN_FEEDBACK); 
		
		// With no modules the screen jumps straight to the coach home. finish() does not return
		// from this method: the loop below does nothing for an empty list, and onCreate goes on
		// wiring listeners.
		if (feedbackModules.isEmpty())
		{
			Intent homeActivityIntent = HomeActivityLauncher.getIntentToLaunchCoach(this, true);
			startActivity(homeActivityIntent);
			finish();
		}
		
		// Only the first module in list order gets the large card. For example, three modules give
		// one large card followed by two small ones.
		boolean isFirst = true;
		for (FeedbackModule module : feedbackModules)
		{
			View feedbackView;
			if (isFirst)
			{
				feedbackView = module.getLargeFeedbackView();
			}
			else
			{
				feedbackView = module.getSmallFeedbackView();
			}
			
			feedbackLayout.addView(feedbackView);
			isFirst = false;
		}
	}
	
	private void showMoreMenu()
	{
		List<CalloutList.CalloutItem> items = new ArrayList<CalloutList.CalloutItem>();
		
		// The activity is captured as a Context for the anonymous listener and cast back to
		// Activity where the controllers need it.
		final Context activity = this;
        View.OnClickListener savedMealItemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
            	// The controllers are created on each click, using the date and slot this screen
            	// was opened with.
            	FoodLoggingController foodLoggingController = FoodLoggingUtils.createFoodLoggingController((Activity) activity, date, timeSlot);
                SavedMealsController savedMealsController = new SavedMealsController(new FragmentContext((Activity) activity), foodLoggingController);
                savedMealsController.showSaveThisMealDialog();
            }
		};
		
		CalloutList.CalloutItem savedMealItem = new SimpleCalloutListItemBuilder(this)
			.withLabel(R.string.food_logging_save_this_meal)
			.withImage(R.drawable.meal_feedback_saved_meal)
			.withListener(savedMealItemClickListener)
			.build();
		
		items.add(savedMealItem);
		
		// The share item is added only for users in a group. Its intent carries the date as epoch
		// milliseconds and the slot as its enum ordinal.
		if (NoomGroupsUtilities.inNoomGroup(this))
		{
			Intent shareWithGroupIntent = new Intent(this, ShareMealWithGroupActivity.class);
			shareWithGroupIntent.putExtra("EXTRA_CURRENT_DATE", date.getTimeInMillis());
			shareWithGroupIntent.putExtra("EXTRA_TIME_SLOT", timeSlot.ordinal());
			
			
			CalloutList.CalloutItem shareWithGroup = new SimpleCalloutListItemBuilder(this)
				.withLabel(R.string.share_with_group)
				.withImage(R.drawable.meal_feedback_share_with_group)
				.withLaunchIntent(shareWithGroupIntent)
				.build();
			
			items.add(shareWithGroup);
		}
		
		// The more menu is anchored to the moreMenu view and lists save-meal first, then share
		// when present.
		new CalloutList(this, 
				moreMenu, 
				items.toArray(new CalloutList.CalloutItem[items.size()]),
				null,
				false);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the close button is registered with this listener, so this runs when the user
		// closes the screen.
		boolean showReminderDialog = MealReminderManager.shouldPromptToSetMealReminders(this);
		
		if (showReminderDialog)
		{
			// This runs before the dialog is shown, so it happens whichever button the user later
			// picks.
			MealReminderManager.ensureToPromptUserLaterAgain(this);
			
			final FullscreenDialog dialog = FullscreenDialog.createFullscreenDialog(this)
					.withImage(R.drawable.meal_feedback_reminder_interstitial_illustration)
					.withHeadline(R.string.reminder_interstitial_headline)
					.withText(R.string.reminder_interstitial_text)
					.withButtonText(R.string.reminder_question_set_reminder);
			
			
			dialog.withButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// finishActivity already starts the home or upsell screen. The preferences
					// screen is started after it, so both launch.
					finishActivity();
					startActivity(BasePreferenceFragment.getIntent(MealFeedbackActivity.this, R.string.preference_filename_food, R.string.preferences_title_food_logging));
				}
			})
			.withNegativeButtonText(R.string.simple_dialog_close)
			.withNegativeButtonOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The negative button dismisses the dialog explicitly before finishing; the
					// positive path relies on finishActivity alone.
					dialog.dismiss();
					finishActivity();
				}
			});
			dialog.show();
		}
		else
		{
			finishActivity();
		}
	}

	private void finishActivity()
	{
		finish();
		
		Intent activityIntent;
		
		Intent intent = getIntent();
		
		
		// In learn-about mode, free users are sent to the post food logging upsell;
		// everyone else goes to the home activity.
		if (LearnAboutFoodLoggingUtils.isInLearnAboutMode(intent.getExtras()) && !NoomIntegrationUtils.isPaidUser(this))
		{
			activityIntent = PostFoodLoggingUpsellActivity.getIntentToLaunch(this, UPSELL_ORIGIN_TAG);
		}
		else
		{
			activityIntent = HomeActivityLauncher.getIntentToLaunchCoach(this, true);
		}
		
		
		// Only one of the two intents is started, after finish() has already been requested above.
		startActivity(activityIntent);
	}
}
