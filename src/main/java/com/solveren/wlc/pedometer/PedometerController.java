/*
 * Drives the pedometer screen: today's step count drawn one digit per view, the daily step goal,
 * and an overlay shown while counting is paused. Counts are read from the activity cache on resume
 * and after a manual change, and arrive through onNewStep while the step-count service is
 * connected; unpause connects it and onPause disconnects it. updateView sets the menu's pause
 * button and the overlay from whether the activity monitor is active, and runs on each setting
 * change except the active flag itself. The host must call onResume and onPause with its
 * lifecycle, and setOptionsMenu before the pause button can change.
 */
package com.solveren.wlc.pedometer;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.NotificationController;
import com.lorbebex.activitymonitor.PeriodicAlarmReceiver;
import com.lorbebex.activitymonitor.RemoteStepCountServiceConnection;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.SettingsHelper;
import com.lorbebex.resources.R;

import java.text.DecimalFormat;
import java.util.Date;

public class PedometerController implements View.OnClickListener,
PedometerAdjustStepsDialogController.OnManualStepChangeListener, ActivityMonitorController.ActivityMonitorListener,
SettingsHelper.OnSettingChangedListener
{
	private Context context;
	private final TextView steps;
	private final TextView pauseOverlay;
	private final LinearLayout stepsLayout;
	private TextView dailyStepGoalView;

	/**
	 * Null until setOptionsMenu is called; configurePauseButton skips the menu until then.
	 */
	private Menu optionsMenu;
	private final RemoteStepCountServiceConnection stepCountServiceConnector;
	private final ActivityMonitorSettings settings;

	public PedometerController(Context context, View rootView)
	{
		this.context = context;

		stepsLayout = (LinearLayout)rootView.findViewById(R.id.smart_noom_walk_steps_layout);
		steps = (TextView)rootView.findViewById(R.id.steps);
		steps.setOnClickListener(this);

		pauseOverlay = (TextView)rootView.findViewById(R.id.pedometer_pause_overlay);

		dailyStepGoalView = (TextView)rootView.findViewById(R.id.daily_step_goal);
		dailyStepGoalView.setOnClickListener(this);

		// The connection receives this controller as its ActivityMonitorListener.
		stepCountServiceConnector = new RemoteStepCountServiceConnection(context, this);

		settings = new ActivityMonitorSettings(context);
		settings.addOnSettingChangedListener(this);
	}

	public void onResume()
	{
		ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
		ActivityCache activityCache = ActivityCache.getInstance(db);
		setCurrentStepsText(activityCache.getCurrentDay().getTotalStepCount());
		updateTargetStepsText();
	}

	private void updateTargetStepsText()
	{
		int targetSteps = SettingsTableHelper.getPedometerTargetSteps(context);

		String stepGoalText = context.getString(R.string.pedometer_daily_step_goal, 
				getFormattedNumber(targetSteps));

		dailyStepGoalView.setText(stepGoalText);
	}

	/**
	 * Each digit gets its own inflated view; going from 999 to 1000 changes the digit count and
	 * rebuilds all four, while 1000 to 1001 reuses them and only resets their text.
	 */
	private void setCurrentStepsText(int steps)
	{
		boolean regenerateLayout = false;
		char[] numbers = String.valueOf(steps).toCharArray();
		boolean numberOfDigitsChanged = stepsLayout.getChildCount() != numbers.length;
		regenerateLayout |= numberOfDigitsChanged;
		// Also rebuilds when no child holds a digit view, so children of any other layout are
		// replaced.
		regenerateLayout |= stepsLayout.findViewById(R.id.smart_noom_walk_one_digit) == null;

		if(regenerateLayout)
		{
			stepsLayout.removeAllViews();
		}

		for(int i=0; i < numbers.length; i++)
		{
			ViewGroup digitLayout;
			if(regenerateLayout)
			{
				digitLayout = (ViewGroup)ViewGroup.inflate(context, R.layout.pedometer_one_digit_layout, null);
				stepsLayout.addView(digitLayout);

			}
			else
			{
				// Digit not added since it already exists.
				digitLayout = (ViewGroup)stepsLayout.getChildAt(i);
			}

			TextView textView = (TextView)digitLayout.findViewById(R.id.smart_noom_walk_one_digit);
			textView.setText(Character.toString(numbers[i]));
		}
	}

	private String getFormattedNumber(int numberToFormat)
	{
		// Groups by thousands with the locale's separator, e.g. 10000 becomes 10,000.
		DecimalFormat formatter = new DecimalFormat("###,###");
		return formatter.format(numberToFormat);
	}

	public void onPause()
	{
		stepCountServiceConnector.disconnect();
	}

	@Override
	public void onNewStep(ActivityDay day, int oldStepCount, int newStepCount)
	{
		setCurrentStepsText(newStepCount);
	}

	@Override
	public void onManualStepChange(int newStepCount)
	{
		ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
		ActivityCache activityCache = ActivityCache.getInstance(db);
		setCurrentStepsText(activityCache.getCurrentDay().getTotalStepCount());
	}

	public int getCurrentStepCount()
	{
		ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
		ActivityCache activityCache = ActivityCache.getInstance(db);
		return activityCache.getCurrentDay().getTotalStepCount();
	}

	@Override
	public void onSettingChanged(SettingsHelper helper, String preferenceKey, int resourceId)
	{
		if(!preferenceKey.equals(context.getString(R.string.key_activity_monitor_active)))
		{
			updateView();
		}
	}

	public void updateView()
	{
		configurePauseButton();
		configurePauseOverlay();
	}

	public void flipPedometerActiveState()
	{
		// Only flips the setting and reschedules the alarm; the view is not refreshed here.
		settings.setIsActivityMonitorActive(!settings.getIsActivityMonitorActive());
		PeriodicAlarmReceiver.scheduleNextPedometerAlarm(context);
	}

	public void setOptionsMenu(Menu optionsMenu)
	{
		this.optionsMenu = optionsMenu;
	}

	private void configurePauseButton()
	{
		if(optionsMenu != null)
		{
			MenuItem pauseButton = optionsMenu.findItem(R.id.pedometer_pause);
			if(settings.getIsActivityMonitorActive())
			{
				pauseButton.setTitle(R.string.pedometer_pause);
				pauseButton.setIcon(R.drawable.icon_menu_pause);
			}
			else
			{
				pauseButton.setTitle(R.string.pedometer_resume);
				pauseButton.setIcon(R.drawable.icon_menu_resume);
			}
		}
	}

	private void configurePauseOverlay()
	{
		// Each updateView while active runs unpause, which connects the service again and re-reads
		// the count.
		if(settings.getIsActivityMonitorActive())
		{
			hidePauseOverlay();
			unpause();
		}
		else
		{
			showPauseOverlay();
		}
	}

	private void unpause()
	{
		// Connect to the step-counter service.
		stepCountServiceConnector.connect();

		// Update texts, etc.
		ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);

		ActivityCache activityCache = ActivityCache.getInstance(db);
		setCurrentStepsText(activityCache.getCurrentDay().getTotalStepCount());

		// Step notifications are cleared once the screen is showing live counts.
		NotificationController.cancelStepNotifications(context);
	}

	private void showPauseOverlay()
	{
		// Change the text to display when it is paused again.
		long alarmTime = settings.getPeriodicAlarmTimestamp();
		Date date = new Date(alarmTime);
		String formattedDate = DateFormat.getTimeFormat(context).format(date);
		pauseOverlay.setText(context.getString(R.string.pedometer_is_paused, formattedDate));

		// INVISIBLE keeps the step views' space in the layout, while the overlay uses GONE when
		// hidden.
		stepsLayout.setVisibility(View.INVISIBLE);
		steps.setVisibility(View.INVISIBLE);
		dailyStepGoalView.setVisibility(View.INVISIBLE);

		pauseOverlay.setVisibility(View.VISIBLE);
	}

	private void hidePauseOverlay()
	{
		pauseOverlay.setVisibility(View.GONE);

		stepsLayout.setVisibility(View.VISIBLE);
		steps.setVisibility(View.VISIBLE);
		dailyStepGoalView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// The steps view and the goal view both register this listener, so either opens the same
		// explanation dialog.
		SimpleDialog.createSimpleDialog(context)
			.withTitle(R.string.pedometer_dialog_title)
			.withText(R.string.pedometer_explanation)
			.show();
	}

}
