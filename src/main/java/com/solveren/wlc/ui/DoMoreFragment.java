/*
 * Shows a "do more" menu of actions for one day: start or log exercise, add a weigh-in, log blood
 * pressure or blood glucose, and find recipes. Entries are hidden or left inactive according to
 * the app and curriculum configuration and to whether that day is today. A click does not open its
 * screen at once; it stores a Runnable and asks the fragment context to finish, and the action
 * runs only when onActivityFinish is called. The chosen day is read once when the view is created
 * and is passed into every launched intent.
 */
package com.solveren.wlc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.solveren.android.exerciselogging.tracking.TrackingActivityCommon;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.bloodglucose.BloodGlucoseMeasureFragment;
import com.solveren.wlc.bloodpressure.BloodPressureDayFragment;
import com.solveren.wlc.bloodpressure.BloodPressureMeasureFragment;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.measurements.MeasurementInputFragment;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.resources.R;

import java.util.Calendar;

/**
 * Listens to its own menu buttons and receives the finish callback that runs the stored click
 * action.
 */
public class DoMoreFragment extends BaseFragment implements View.OnClickListener, FragmentUtils.OnActivityFinishListener
{
	private FragmentContext context;
	/**
	 * The day the menu acts on, set in onViewCreated and read by every launch.
	 */
	private Calendar date;
	/**
	 * Set by the most recent click; null until a button is pressed.
	 */
	private Runnable onActivityFinishAction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.do_more_menu_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		this.context = new FragmentContext(this);

		Bundle args = context.getStartingArguments();
		// The start of today and the starting arguments are both handed to
		// ActivityDataUtils.getDate; every action below uses the day it returns.
		date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), args, null);

		View startExerciseButton = view.findViewById(R.id.do_more_start_exercise);
		// GPS exercise needs the day to be today and the configuration to allow it; otherwise the
		// button and its separator are hidden so no stray divider is left.
		if (DateUtils.isToday(date) && AppConfiguration.get().allowGPSExercise(context))
		{
			//Make start exercise available only today.
			startExerciseButton.setOnClickListener(this);
		}
		else
		{
			startExerciseButton.setVisibility(View.GONE);
			view.findViewById(R.id.do_more_start_exercise_separator).setVisibility(View.GONE);
		}

		view.findViewById(R.id.do_more_log_exercise).setOnClickListener(this);

		view.findViewById(R.id.do_more_add_weigh_in).setOnClickListener(this);

		CurriculumConfiguration curriculumConfiguration = CurriculumConfigurationManager.get(context)
				.getCurriculumConfiguration();
		// Blood pressure and blood glucose entries get visibility and a click listener only when
		// their tracking mode is not NONE; otherwise they are left as the layout defines them,
		// with no listener.
		if(curriculumConfiguration.bloodPressureTrackingMode != CurriculumConfiguration.BloodPressureTrackingMode.NONE) {
			View logBloodPressureButton = view.findViewById(R.id.do_more_log_blood_pressure);
			logBloodPressureButton.setVisibility(View.VISIBLE);
			logBloodPressureButton.setOnClickListener(this);
			view.findViewById(R.id.do_more_log_blood_pressure_separator).setVisibility(View.VISIBLE);
		}

		if(curriculumConfiguration.bloodGlucoseTrackingMode != CurriculumConfiguration.BloodGlucoseTrackingMode.NONE) {
			View logBloodGlucoseButton = view.findViewById(R.id.do_more_log_blood_glucose);
			logBloodGlucoseButton.setVisibility(View.VISIBLE);
			logBloodGlucoseButton.setOnClickListener(this);
			view.findViewById(R.id.do_more_log_blood_glucose_separator).setVisibility(View.VISIBLE);
		}
		// Recipes follow the same pattern as exercise: the button and separator are removed when
		// recipes are not shown.
		View findRecipeButton = view.findViewById(R.id.do_more_find_recipe);
		boolean showRecipes = AppConfiguration.get().showRecipes(context);
		if(showRecipes) {
			findRecipeButton.setOnClickListener(this);
		} else {
			findRecipeButton.setVisibility(View.GONE);
			view.findViewById(R.id.do_more_find_recipe_separator).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view)
	{
		// The id is copied into a final local so the Runnable can read it after this method
		// returns.
		final int viewId = view.getId();

		// Each click replaces any earlier action, so only the last click before the finish
		// callback is run.
		onActivityFinishAction = new Runnable()
		{
			@Override
			public void run()
			{
				if (viewId == R.id.do_more_start_exercise)
				{
					TrackingActivityCommon.startTrackingActivity(getActivity());
				}
				else if (viewId == R.id.do_more_log_exercise)
				{
					// Manual exercise input opens on the start of the chosen day.
					Intent intent = ActivityDataUtils.getActivityStarter(context, ManualInputActivity.class)
									.withCurrentDate(DateUtils.getBeginningOfDay(date)).getIntent();
					context.startActivity(intent);
				}
				else if (viewId == R.id.do_more_add_weigh_in)
				{
					// The weigh-in intent comes from MeasurementInputFragment and is then given
					// the chosen day as its current date.
					context.startActivity(
							ActivityDataUtils.getActivityStarter(
									context,
									MeasurementInputFragment.getMeasurementInputIntent(context, MeasurementType.WEIGHT)
							).withCurrentDate(date).getIntent());
				}
				else if (viewId == R.id.do_more_find_recipe)
				{
					context.startActivity(HomeActivityLauncher.getIntentToLaunchRecipes(context, true));
				} else if(viewId == R.id.do_more_log_blood_pressure) {
					startBloodPressureLogging();
				} else if(viewId == R.id.do_more_log_blood_glucose) {
					startBloodGlucoseLogging();
				}
			}
		};
		// Finishing comes after the action is stored, so the action is in place when
		// onActivityFinish fires.
		context.finish();
	}

	@Override
	public void onActivityFinish()
	{
		// Guards against the finish callback arriving when no button was clicked.
		if (onActivityFinishAction != null)
		{
			onActivityFinishAction.run();
		}
	}

	private void startBloodPressureLogging() {
		CurriculumConfiguration.BloodPressureTrackingMode bloodPressureTrackingMode = CurriculumConfigurationManager.get(context)
				.getCurriculumConfiguration().bloodPressureTrackingMode;
		// The live measurement screen opens only for today in IHEALTH_DEVICE_OR_MANUAL mode. For
		// example, yesterday in that mode, or today in any other mode, goes to the day screen in
		// its INPUT state for the chosen date.
		if(DateUtils.isToday(date) && bloodPressureTrackingMode == CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL) {
			// allow blood pressure measurement only for today
			SimpleModalCardActivity.startActivity(context, BloodPressureMeasureFragment.class);
		} else {
			Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodPressureDayFragment.class);
			intent = ActivityDataUtils.getActivityStarter(context, intent).withCurrentDate(date).getIntent()
					.putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.INPUT);
			startActivity(intent);
		}
	}

	private void startBloodGlucoseLogging() {
		// Blood glucose always opens the measure screen with the chosen date, with no check for
		// today.
		Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseMeasureFragment.class);
		intent = ActivityDataUtils.getActivityStarter(context, intent).withCurrentDate(date).getIntent();
		startActivity(intent);
	}
}
