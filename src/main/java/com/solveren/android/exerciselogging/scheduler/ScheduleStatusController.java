package com.solveren.android.exerciselogging.scheduler;

import android.content.Context;
import android.widget.RemoteViews;

import com.lorbebex.resources.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Fills the expanded schedule-status notification view with the days of the week that have a
 * workout planned. The callers set the title, icon and calorie texts of the same view.
 */
public class ScheduleStatusController {
	private final Context context;
	private final RemoteViews remoteViews;

	private ScheduleStatusController(Context context, RemoteViews remoteViews) {
		this.context = context;
		this.remoteViews = remoteViews;
	}

	public static ScheduleStatusController createRemote(Context context) {
		return new ScheduleStatusController(context, new RemoteViews(context.getPackageName(), R.layout.schedule_expanded_notification));
	}

	public RemoteViews getRemoteViews() {
		return remoteViews;
	}

	public void updateDisplay() {
		WorkoutSchedule schedule = WorkoutScheduleCache.getCachedWorkoutSchedule(context);
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		StringBuilder scheduledDays = new StringBuilder();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			if (schedule.getWorkoutsForDay(day) != null) {
				if (scheduledDays.length() > 0) {
					scheduledDays.append(' ');
				}
				scheduledDays.append(dayNames[day]);
			}
		}
		remoteViews.setTextViewText(R.id.schedule_expanded_notification_days, scheduledDays.toString());
	}
}
