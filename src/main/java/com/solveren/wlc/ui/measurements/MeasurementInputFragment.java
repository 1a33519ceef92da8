/*
 * Lets the user enter a weight and pick a day, then saves the value and moves on to weigh-in
 * feedback. onViewCreated resolves the measurement type from the starting arguments, defaulting to
 * WEIGHT, and fetches that type's data store. It then sets up the weight picker and a date picker
 * capped at the current time. Clicking the weight picker runs validateAndContinue, which writes
 * the value, opens WeighInFeedbackActivity with the new point and finishes the host.
 */
package com.solveren.wlc.ui.measurements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.exerciselogging.manualinput.DateTimePickerController;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class MeasurementInputFragment extends BaseFragment
{

	/**
	 * Extra key under which the saved point is handed to WeighInFeedbackActivity, which uses it as
	 * the graph's scroll target.
	 */
	public static final String LATEST_MEASUREMENT_POINT = "LATEST_MEASUREMENT_POINT";

	private FragmentContext context;
	private WeightPicker weightPicker;
	private DateTimePickerController dateTimePicker;
	private MeasurementType measurementType;
    private MeasurementConfigFactory.MeasurementDataStore dataStore;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.measurement_input_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);

        Bundle arguments = context.getStartingArguments();
        String measurementTypeName = arguments.getString(MeasurementGraphFragment.EXTRA_MEASUREMENT_TYPE);
        if (measurementTypeName != null)
        {
            measurementType = MeasurementType.valueOf(measurementTypeName);
        }
        else
        {
            measurementType = MeasurementType.WEIGHT;
        }

        dataStore = MeasurementConfigFactory.getInstance(context).getMeasurementDataStore(measurementType);

        setTitle();
		setUpValueInput(view);

		TextView measurementInputDateView = (TextView) view.findViewById(R.id.measurement_input_date);
		dateTimePicker = new DateTimePickerController(context, false, measurementInputDateView, null, measurementInputDateView, false);

		String noFutureDateAllowed = context.getString(R.string.measurement_dialog_no_future_date);
		// Any day after the moment this view was built is refused, and this string is shown as the
		// reason.
		dateTimePicker.setAllowedRangeEnd(noFutureDateAllowed, Calendar.getInstance().getTimeInMillis());

		Calendar timestamp = DateUtils.getBeginningOfDay(Calendar.getInstance());
		// The start of today is passed with the arguments to ActivityDataUtils.getDate, and
		// whatever it returns seeds the picker.
		Calendar todayOrInDate = ActivityDataUtils.getDate(timestamp, arguments, null);
		dateTimePicker.setDateAndTime(todayOrInDate);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{

		// Strips the menu_go_pro item before the base class handles the menu.
		menu.removeItem(R.id.menu_go_pro);
		super.onPrepareOptionsMenu(menu);
	}

	private boolean validateAndContinue()
	{
		float inputValue = weightPicker.getCurrentValueInKg();
		Calendar dateAndTimeSet = DateUtils.getCalendarFromTimeInMillis(dateTimePicker.getDate());
		Calendar timestamp = Calendar.getInstance();
		// Only year, month and day come from the picker; hour, minute, second and millisecond keep
		// the current time, so a day picked two days back is stored at today's clock time on that
		// day.
		timestamp.set(dateAndTimeSet.get(Calendar.YEAR), dateAndTimeSet.get(Calendar.MONTH), dateAndTimeSet.get(Calendar.DAY_OF_MONTH));

		dataStore.update(timestamp.getTimeInMillis(), inputValue);

		// Flags the trainer's task screens to refresh now that a new value is stored.
		new NoomTrainerSettings(context).setTasksUiNeedsRefresh(true);

        MeasurementPoint measurementPoint = new MeasurementPoint(inputValue, timestamp.getTimeInMillis());
        Intent intent = new Intent(context, WeighInFeedbackActivity.class);
        intent.putExtra(LATEST_MEASUREMENT_POINT, measurementPoint);
        context.startActivity(intent);
		context.finish();
		return true;
	}

	public static Intent getMeasurementInputIntent(Context context, MeasurementType measurementType)
	{
		Intent i = LaunchUtils.createIntentToLaunchActivityToTop(context, MeasurementInputActivity.class);
		// setFlags replaces every flag the helper put on the intent, leaving only
		// FLAG_ACTIVITY_CLEAR_TOP.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(MeasurementGraphFragment.EXTRA_MEASUREMENT_TYPE, measurementType.name());
		return i;
	}

    private void setTitle()
    {
        context.setTitle(R.string.weigh_in_title);
    }

	private void setUpValueInput(View view)
	{
		weightPicker = (WeightPicker) view.findViewById(R.id.weight_picker);
		weightPicker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				validateAndContinue();
			}
		});
		// Starts the picker at the user's latest weight, or at a default when there is none.
		weightPicker.setCurrentValueInKg(WeighInUtils.getLatestUserWeightOrDefault(context));
	}
}
