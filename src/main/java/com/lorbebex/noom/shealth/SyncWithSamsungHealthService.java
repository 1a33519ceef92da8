/*
 * Runs a background sync of weigh-in data between Samsung Health and the app's data store. sync()
 * starts the service, and onHandleIntent obtains the connection manager through a ready callback.
 * The sync runs only if the manager is connected and has every permission. It then builds an
 * adapter and a DefaultDataSyncContext and runs ExternalDataSync once, logging any failure.
 */
package com.lorbebex.noom.shealth;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solveren.common.android.externalDataSync.DefaultDataSyncContext;
import com.solveren.common.android.externalDataSync.ExternalDataSync;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.shared.datastore.actions.WeighInAction;

import java.util.Calendar;

public class SyncWithSamsungHealthService extends IntentService {

	/**
	 * Passed to DefaultDataSyncContext as the number of days each sync run covers.
	 */
	private static final int DAYS_TO_SYNC = 7;

	public SyncWithSamsungHealthService() {
		super(SyncWithSamsungHealthService.class.getSimpleName());
	}

	public static void sync(Context context) {
		Intent intent = new Intent(context, SyncWithSamsungHealthService.class);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SamsungHealthConnectionManager.getInstance(getApplicationContext(), new SamsungHealthConnectionManager.OnConnectionManagerReadyListener() {
			@Override
			public void onReady(SamsungHealthConnectionManager connectionManager) {
				// If the manager is disconnected or any permission is missing, this intent does
				// nothing and nothing is retried here.
				if (connectionManager.isConnected() && connectionManager.areAllPermissionsGranted()) {
					startTwoWaySync(connectionManager);
				}
			}
		});

	}

	private void startTwoWaySync(SamsungHealthConnectionManager connectionManager) {
		SamsungHealthWeighInDataAdapter adapter = new SamsungHealthWeighInDataAdapter(this, connectionManager);
		DefaultDataSyncContext context = new DefaultDataSyncContext(this, DAYS_TO_SYNC);
		ExternalDataSync<SamsungHealthWeighInDataAdapter.SamsungHealthWeighIn, WeighInAction, Calendar> dataSync = new ExternalDataSync<>(context, adapter);


		// Catching every Exception keeps a failed sync from escaping the callback; it goes to
		// logcat and to CrashLogger instead.
		try {
			dataSync.sync();
		} catch (Exception e) {
			Log.e("FAILED_SYNC", "Failed to sync with S-Health", e);
			CrashLogger.logException(e);
		}
	}
}
