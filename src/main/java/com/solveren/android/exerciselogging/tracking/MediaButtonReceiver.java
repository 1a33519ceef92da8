/*
 * Turns media-button broadcasts into tracking actions. A key-down event goes to the tracking
 * service when that service is already bound and running in the background. Otherwise the tracking
 * map screen is opened the way the launcher would open it. Key-up events and intents without a key
 * event are ignored.
 */
package com.solveren.android.exerciselogging.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.LaunchUtils;

/**
 * Subclass of BroadcastReceiver that can be registered for receiving key events from media buttons.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    
	private static final String LOG_TAG = MediaButtonReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context appContext, Intent intent) {
		DebugUtils.debugLog(LOG_TAG, "onReceive: " + intent);
		// The event arrives in the standard EXTRA_KEY_EVENT extra. When that extra is missing this
		// yields null and the broadcast is dropped.
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only ACTION_DOWN is handled, so a press that also delivers an ACTION_UP acts once.
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isTrackingServiceActive(appContext)) {
				notifyServiceMediaButtonDown(appContext, event);
			} else {
				startBeforeBeginandTrackingScreens(appContext);
			}
		}
	}
	
	/**
	 * @return true if a tracking service is bound and should run in the background
	 * @see TrackingService#shouldRunInBackground()
	 */
	private boolean isTrackingServiceActive(Context appContext) {
		boolean isActive = false;

		Intent serviceIntent = new Intent(appContext, TrackingService.class);
		// peekService returns a binder only for a service that is already bound. It never starts
		// or binds TrackingService, so a stopped service gives null here and the screen is
		// launched instead.
		IBinder binder = peekService(appContext, serviceIntent);
		if (binder != null) {
			TrackingService trackingService = ((TrackingService.TrackingServiceBinder) binder).getService();
			if (trackingService != null && trackingService.shouldRunInBackground()) {
				isActive = true;
			}
		}

		return isActive;
	}

	private void startBeforeBeginandTrackingScreens(Context appContext) {
		Intent beforeBeginIntent = LaunchUtils.createIntentToLaunchAppLikeLauncher(appContext, TrackingMapActivity.class);
		// CLEAR_TOP closes any activities stacked above an existing TrackingMapActivity in the
		// task.
		beforeBeginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		appContext.startActivity(beforeBeginIntent);
	}
	
	private void notifyServiceMediaButtonDown(Context context, KeyEvent event) {
		Intent serviceIntent = new Intent(context, TrackingService.class);
		// The event is put back under the same EXTRA_KEY_EVENT key, so the service gets it in its
		// start intent.
		serviceIntent.putExtra(Intent.EXTRA_KEY_EVENT, event);
		context.startService(serviceIntent);
	}
}
