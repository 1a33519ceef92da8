/*
 * The list shows one line per weekday, Sunday first, and a tapped position maps straight back to a
 * Calendar day constant. Adding and clearing both change the cached schedule object in place.
 * After each change, onScheduleChanged stores the schedule, starts the upload, plans the next
 * reminder and rebuilds the list, in that order.
 */
package com.solveren.android.exerciselogging.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.exerciselogging.manualinput.TimeAlarmPickerDialog;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.CardioTrainer.weightloss.reminders.ReminderScheduler;
import com.lorbebex.noom.trainer.database.replication.NoomTrainerSyncService;
import com.lorbebex.resources.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the days of the week with their planned workout. Tapping a free day plans a workout of the
 * current exercise type at a picked time and reminder; tapping a planned day clears it. Every
 * change is saved, uploaded and the reminders rescheduled.
 */
public class EditWorkoutScheduleActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * The hour of day, on a 24-hour clock, that the time picker shows first: 18 means 6 pm.
	 */
	private static final int DEFAULT_HOUR = 18;

	private WorkoutSchedule workoutSchedule;
	private ArrayAdapter<String> daysAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this).setTitle(R.string.workout_schedule_title).setDisplayHomeAsUpEnabled(true)
				.setupContentLayout(R.layout.edit_workout_schedule_screen);
		workoutSchedule = WorkoutScheduleCache.getCachedWorkoutSchedule(this);
		daysAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView daysList = (ListView) findViewById(R.id.workout_schedule_list);
		daysList.setAdapter(daysAdapter);
		daysList.setOnItemClickListener(this);
		updateDays();
	}

	private void updateDays() {
		// getWeekdays is indexed by the Calendar day constants and leaves index 0 unused, so
		// dayNames[day] works directly for SUNDAY (1) through SATURDAY (7).
		String[] dayNames = new DateFormatSymbols().getWeekdays();
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		// The adapter is cleared and refilled, so its positions 0 to 6 always match Sunday to
		// Saturday, which onItemClick relies on.
		daysAdapter.clear();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			StringBuilder line = new StringBuilder(dayNames[day]);
			ArrayList<ScheduledWorkout> workouts = workoutSchedule.getWorkoutsForDay(day);
			if (workouts != null) {
				for (ScheduledWorkout workout : workouts) {
					line.append("  ").append(getString(ExerciseStrings.get(workout.getExerciseType()).name))
							.append(' ').append(timeFormat.format(workout.getStartTime().getTime()));
				}
			}
			daysAdapter.add(line.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is Sunday because Calendar.SUNDAY is 1; position 3 gives 4, Wednesday.
		final int dayOfWeek = Calendar.SUNDAY + position;
		// One tap clears every workout of a planned day, with no confirmation.
		if (workoutSchedule.getWorkoutsForDay(dayOfWeek) != null) {
			workoutSchedule.removeWorkoutsForDay(dayOfWeek);
			onScheduleChanged();
			return;
		}
		final Context context = this;
		// The one-slot array lets the anonymous listener reach the dialog, which does not exist
		// yet when the listener is built, to read the chosen reminder.
		final TimeAlarmPickerDialog[] dialog = new TimeAlarmPickerDialog[1];
		dialog[0] = new TimeAlarmPickerDialog(this, new TimeAlarmPickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				Calendar startTime = WorkoutSchedule.createStartTime(dayOfWeek, hourOfDay, minute);
				// The exercise type is read from the settings when the time is set, not when the
				// day was tapped. Distance and duration are left at zero.
				workoutSchedule.addWorkout(new ScheduledWorkout(new UserSettings(context).getExerciseType(), startTime,
						dialog[0].getReminderInMinutes(), 0, 0));
				onScheduleChanged();
			}
		}, DEFAULT_HOUR, 0, true);
		dialog[0].show();
	}

	private void onScheduleChanged() {
		// The save comes before the upload and the rescheduling, which are given only a context
		// and not the schedule.
		workoutSchedule.saveSchedule(this);
		NoomTrainerSyncService.uploadWorkoutScheduleToServer(this);
		new ReminderScheduler(getApplicationContext()).scheduleNextExerciseReminder();
		updateDays();
	}
}
