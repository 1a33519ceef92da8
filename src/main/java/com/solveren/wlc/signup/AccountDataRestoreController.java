/*
 * Starts several server downloads for an account at once and tells its listener when all of them
 * have ended. Each operation is put into operationsToComplete with its start time before its work
 * begins. When its callback reports success or failure, a tracking event is sent and the entry is
 * removed. The listener runs on the UI thread when the map becomes empty. It also runs when the
 * failure dialog is dismissed, and that dialog appears after any failed operation or when the
 * device is offline. The weight program download is started when the replication sync finishes,
 * not by startDataRestore itself. The host must forward onResume, onPostResume, onPause and
 * onDestroy.
 */
package com.solveren.wlc.signup;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solveren.android.common.InternetUtils;
import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.android.exerciselogging.restore.ExerciseHistoryFromServerRestorer;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.coaching.data.CoachingDataAccessCallback;
import com.solveren.wlc.curriculum.CurriculumDataRefresher;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.weightloss.WeightlossProgramDownloader;
import com.lorbebex.calorific.replication.CalorificReplicationAdapter;
import com.lorbebex.calorific.replication.CalorificReplicationBroadcastReceiver;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.uiutils.WebViewHelper;
import com.lorbebex.common.android.utils.AppsFlyerIntegrationHelper;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.pro.OnProStatusSetListener;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountDataRestoreController implements DialogInterface.OnDismissListener {

	private CalorificReplicationBroadcastReceiver replicationReceiver;
	private Runnable listener;
	private FragmentContext context;
	/**
	 * Holds each operation that is still running, with its start time as an ISO string. An empty
	 * map means nothing is pending, and startDataRestore refuses to begin while the map is not
	 * empty.
	 */
	private Map<AccountDataRestoreType, String> operationsToComplete;
	private SimpleDialog failureDialog;

	public AccountDataRestoreController(FragmentContext fragmentContext, Runnable listener) {
		this.context = fragmentContext;
		this.listener = listener;

		operationsToComplete = new ConcurrentHashMap<AccountDataRestoreType, String>();

		replicationReceiver = new CalorificReplicationBroadcastReceiver(new CalorificReplicationAdapter() {
			@Override
			public void onDownloadComplete() {
				// The weight program entry is added before the replication entry is removed, so
				// the map cannot become empty in between. If replication were the last pending
				// operation and were removed first, the listener would run before the download had
				// even started.
				AccountDataRestoreController.this.markStartOfRestoreOperation(AccountDataRestoreType.WEIGHT_PROGRAM_DATA);
				onSingleOperationCompleted(AccountDataRestoreType.REPLICATION_DATA_SYNC);
				new WeightlossProgramDownloader(AccountDataRestoreController.this.context, new WeightlossProgramDownloader.Listener() {
					@Override
					public void onComplete() {
						onSingleOperationCompleted(AccountDataRestoreType.WEIGHT_PROGRAM_DATA);
					}
				}).executeInParallel();
			}
		});

		failureDialog = SimpleDialog.createSimpleDialog(context)
				.withTitle(R.string.sync_user_data_error_dialog_title)
				.withText(R.string.sync_user_data_error_dialog_summary)
				.withPositiveButton(R.string.simple_dialog_ok);
		// Dismissing the failure dialog runs the listener as well, so a failed or offline restore
		// still moves the user on.
		failureDialog.setOnDismissListener(this);
	}

	public void startDataRestore() {
		// When offline, nothing is started and the map stays empty; only the failure dialog is
		// shown.
		if (!InternetUtils.isOnline(context)) {
			failureDialog.show();
		} else {
			if (!operationsToComplete.isEmpty()) {
				throw new IllegalStateException("Kicked off startDataRestore before the previous was done.");
			}

			final ReplicationSettings replSettings = new ReplicationSettings(context);
			// Sets the last server generation to 0 before the sync below, so that sync begins from
			// generation 0.
			replSettings.setLastServerGeneration(0);

			AppsFlyerIntegrationHelper.refreshUserIdentity(context);

			WebViewHelper.clearWebViewCachesAndCookies(context);

			NoomIntegrationUtils.asynchronouslyRefreshNoomProStatus(context, true, true, new OnProStatusSetListener() {
				@Override
				public void onProStatusSet(boolean isNoomProUser) {
					new NoomTrainerSettings(context).setJustTurnedPro(false);
				}
			});
			// Each operation is marked before its call starts, so a callback that arrives early
			// still finds its entry. Otherwise the map could empty too soon and run the listener
			// while work was still going on.
			markStartOfRestoreOperation(AccountDataRestoreType.REPLICATION_DATA_SYNC);
			CalorificReplicationService.syncFromServer(context);

			markStartOfRestoreOperation(AccountDataRestoreType.REFRESH_PROFILE_DATA);
			new ProfileDataAccess(context).refreshUserNoomProfile(new ProfileDataAccess.RefreshProfileCallback() {
				@Override
				public void onSuccess(NoomProfile userProfile) {
					onSingleOperationCompleted(AccountDataRestoreType.REFRESH_PROFILE_DATA);
				}

				@Override
				public void onFailure() {
					onSingleOperationFailed(AccountDataRestoreType.REFRESH_PROFILE_DATA);
				}
			});

			final CoachingDataAccess coachingDataAccess = new CoachingDataAccess(context);
			markStartOfRestoreOperation(AccountDataRestoreType.REFRESH_COACH_DATA);
			coachingDataAccess.refreshAllCoachData(new CoachingDataAccessCallback<Object>() {
				@Override
				public void handleSuccess(Object response) {
					onSingleOperationCompleted(AccountDataRestoreType.REFRESH_COACH_DATA);
				}

				@Override
				public void handleFailure() {
					onSingleOperationFailed(AccountDataRestoreType.REFRESH_COACH_DATA);
				}
			});

			markStartOfRestoreOperation(AccountDataRestoreType.EXERCISE_DATA_SYNC);
			new ExerciseHistoryFromServerRestorer(context, new ExerciseHistoryFromServerRestorer.OnRestoreExerciseHistoryCompleteListener() {
				@Override
				public void onRestoreExerciseHistoryComplete(int numExercisesRestored) {
					onSingleOperationCompleted(AccountDataRestoreType.EXERCISE_DATA_SYNC);
				}

				@Override
				public void onRestoreExerciseHistoryFailed() {
					onSingleOperationFailed(AccountDataRestoreType.EXERCISE_DATA_SYNC);
				}
			}).restoreExercisesFromServer(false);

			// The groups refresher reports only completion here, so this entry is removed only on
			// success.
			markStartOfRestoreOperation(AccountDataRestoreType.REFRESH_GROUPS_DATA);
			new NoomGroupsDataRefresher(context).refreshGroupsData(new NoomGroupsDataRefresher.GroupsDataRefreshListener() {
				@Override
				public void onGroupsDataRefreshComplete() {
					onSingleOperationCompleted(AccountDataRestoreType.REFRESH_GROUPS_DATA);
				}
			});

			// The curriculum refresh is not tracked as a restore operation.
			CurriculumDataRefresher curriculumDataRefresher = new CurriculumDataRefresher(context);
			curriculumDataRefresher.refreshCurriculumAssignmentDataWithTimeout(false);
		}
	}

	public void onResume() {
		replicationReceiver.register(context);
	}

	public void onPostResume(Calendar restoreStartTimestamp) {
		CalorificReplicationService.notifyIfDownloadComplete(context, restoreStartTimestamp);
	}

	public void onPause() {
		replicationReceiver.unregister(context);
	}

	public void onDestroy() {
		dismissDialogSafely(failureDialog);
	}

	/**
	 * Synchronized together with onSingleOperationFailed, so removing an entry and checking for an
	 * empty map happen as one step for each callback. Once the host is destroyed the callback is
	 * dropped: no event is sent and the entry stays in the map.
	 */
	private synchronized void onSingleOperationCompleted(AccountDataRestoreType opsType) {
		if (!context.isDestroyed()) {
			markEndOfRestoreOperation(opsType, true);
			// Failed operations are removed too, so the last callback to finish triggers the
			// listener whatever the earlier results were.
			if (operationsToComplete.isEmpty()) {
				// All operations are done, notify the listener
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.run();
						}
					}
				});
			}
		}
	}

	/**
	 * A failure does not run the listener directly. The listener runs only when the user dismisses
	 * the dialog shown here.
	 */
	private synchronized void onSingleOperationFailed(AccountDataRestoreType opsType) {
		// Show the failure dialog on the UI thread.
		if (!context.isDestroyed()) {
			markEndOfRestoreOperation(opsType, false);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					failureDialog.show();
				}
			});
		}
	}

	private void dismissDialogSafely(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (listener != null) {
			listener.run();
		}
	}

	/**
	 * The six tracked operations. The curriculum refresh that startDataRestore also starts has no
	 * entry here.
	 */
	private enum AccountDataRestoreType {
		REPLICATION_DATA_SYNC,
		WEIGHT_PROGRAM_DATA,
		REFRESH_PROFILE_DATA,
		REFRESH_COACH_DATA,
		EXERCISE_DATA_SYNC,
		REFRESH_GROUPS_DATA,
	}

	/**
	 * Starting the same type again overwrites its earlier start time.
	 */
	private void markStartOfRestoreOperation(AccountDataRestoreType operationType) {
		operationsToComplete.put(operationType, SqlDateUtils.getFullIsoDateTimeString(Calendar.getInstance()));
	}

	/**
	 * The event is built before the entry is removed, so the data field still lists this operation
	 * and start_time can still be read from the map.
	 */
	private void markEndOfRestoreOperation(AccountDataRestoreType operationType, boolean isSuccess) {
		CoachBaseApi.eventTracker("data_restore", isSuccess ? "success" : "failure")
				.withInfoComponent("packageName", context.getPackageName())
				.withInfoComponent("operation_type", operationType.name())
				.withInfoComponent("data", JsonUtils.toJson(operationsToComplete))
				.withInfoComponent("start_time", operationsToComplete.get(operationType))
				.withInfoComponent("end_time", SqlDateUtils.getFullIsoDateTimeString(Calendar.getInstance()))
				.send();
		operationsToComplete.remove(operationType);
	}

}
