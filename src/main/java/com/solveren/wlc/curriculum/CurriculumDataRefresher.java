/*
 * Fetches the user's curriculum assignment from the server using the stored access code. On
 * success it persists the assignment and refreshes what depends on it: optionally today's tasks,
 * the next start reminder, the app configuration and the branding. A blocking fetch with a timeout
 * is tried only when no fetch has been recorded for today; otherwise, or when that fetch throws
 * RetrofitError, the callback-based fetch runs instead. A failed callback fetch does nothing, so
 * the previously stored assignment stays in effect.
 */
package com.solveren.wlc.curriculum;

import android.content.Context;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.wlc.program.data.net.CurriculumDataApi;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.BaseApplication;
import com.lorbebex.noom.trainer.database.TasksTable;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CurriculumDataRefresher {
	private final Context context;
	private final CurriculumSettings settings;
	private final AccessCodeSettings accessCodeSettings;
	private CurriculumDataApi curriculumDataApi;
	private CurriculumDataApi curriculumDataApiWithTimeout;
	
	public CurriculumDataRefresher(Context context) {
		this.context = context;
		settings = new CurriculumSettings(context);
		accessCodeSettings = new AccessCodeSettings(context);
		curriculumDataApi = CoachBaseApi.curriculumData();
		curriculumDataApiWithTimeout = CoachBaseApi.curriculumDataApiWithTimeout();
	}

	/**
	 * The result is handled only on success; the empty failure handler leaves settings and tasks
	 * untouched.
	 */
	public void refreshCurriculumAssignmentDataAsync(final boolean clearTasks){
		curriculumDataApi.getCurriculumData(accessCodeSettings.getAccessCode(), new Callback<CurriculumAssignment>() {
			@Override
			public void success(CurriculumAssignment curriculumAssignment, Response response) {
				onSuccessfulRefresh(curriculumAssignment, clearTasks);
			}
			
			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	/**
	 * If an assignment was already saved today, the stored data is treated as fresh enough and the
	 * refresh runs in the background. Otherwise this call blocks on the timeout client.
	 */
	public void refreshCurriculumAssignmentDataWithTimeout(final boolean clearTasks) {
		Calendar lastFetchDate = settings.getLastCurriculumFetchDate();

		// A null last-fetch date, meaning no assignment was ever saved, takes the blocking path.
		if (lastFetchDate != null && DateUtils.isSameDay(Calendar.getInstance(), lastFetchDate)){
			refreshCurriculumAssignmentDataAsync(clearTasks);
		} else {
			try {
				CurriculumAssignment curriculumAssignment = curriculumDataApiWithTimeout.getCurriculumData(accessCodeSettings.getAccessCode());
				onSuccessfulRefresh(curriculumAssignment, clearTasks);
			} catch (RetrofitError error){
				refreshCurriculumAssignmentDataAsync(clearTasks);
			}
		}
	}
	
	/**
	 * The assignment is saved first, which also stamps the fetch date. This way the reminder
	 * scheduling below reads the new start date from settings. With clearTasks set, tasks for the
	 * current day are deleted before the reminder, app configuration and branding are refreshed.
	 */
	private void onSuccessfulRefresh(CurriculumAssignment curriculumAssignment, boolean clearTasks) {
		settings.setCurriculumAssignment(curriculumAssignment);
		if (clearTasks){
			TasksTable tasksTable = TasksTable.getInstance(context);
			tasksTable.deleteTasksForDay(Calendar.getInstance());
		}
		CurriculumReminderManager.scheduleNextReminder(context);
		((BaseApplication) context.getApplicationContext()).refreshAppConfiguration();
		BrandingConfiguration.update(context);
	}
}
