package com.lorbebex.activitymonitor.keepscreenon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solveren.android.pedometer.R;
import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.LaunchUtils;

/**
 * This transparent activity will be shown on top of anything else and holds a dim wake lock so
 * that the screen stays on, even if the screen's timeout has passed.
 */
public class KeepScreenOnActivity extends Activity {
	
	/**
	 * Debug switch that paints the layout green, making the otherwise transparent window visible.
	 */
	public static Flag<Boolean> DEBUG_USE_GREEN_BACKGROUND_COLOR = Flag.setValue(false);
	private static final String FINISH_ACTION = "com.lorbebex.activitymonitor.keepscreenon.KeepScreenOnActivity.FINISH";
	
	//The wake lock is released on its own after this timeout
	private static final int WAKELOCK_TIMEOUT = 30*1000;
	private WakeLock dimWakeLock = null;
	private BroadcastReceiver finishReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initializeWindowProrperties();

		setContentView(R.layout.keep_screen_on_layout);
		if (DEBUG_USE_GREEN_BACKGROUND_COLOR.value()) {
			((ViewGroup)findViewById(R.id.keep_screen_on_layout)).setBackgroundColor(Color.GREEN);
		}
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM keeps the screen on at dim level; ACQUIRE_CAUSES_WAKEUP turns the screen on
		// when the lock is acquired.
		dimWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"TrackingService2");
		DebugUtils.debugLog("WSL SCREEN_ON", "onCreate");
		
		// The activity finishes on the custom finish broadcast or when the screen turns off.
		IntentFilter filter = new IntentFilter(FINISH_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DebugUtils.debugLog("WSL SCREEN_ON", "KeepScreenOnActivity.onReceive -> finish");
				try {
					// The receiver removes itself so a later broadcast doesn't finish the activity
					// again.
					unregisterReceiver(this);
				} catch (IllegalArgumentException ex) {
					//Receiver was already unregistered
				}
				releaseAndFinish();
				
				// With the flag on, a screen-off still acquires the lock for 2000 ms after release
				// and finish, turning the screen back on.
				if (KeepScreenOnManager.KEEP_SCREEN_ON_WHILE_STILL_USER_WATCHING.value()) {
					String action = intent.getAction();
					if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
						DebugUtils.debugLog("WSL SCREEN_ON", "KeepScreenOnActivity.onReceive -> turn screen bright on");
						dimWakeLock.acquire(2000);  
					}
				}
				
			}
		};
		registerReceiver(finishReceiver, filter);
	}
	
	/**
	 * Makes the window full screen, shows it over the lock screen and dims its brightness.
	 */
	private void initializeWindowProrperties() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		
		WindowManager.LayoutParams params = window.getAttributes();
		// Zero brightness sets the screen and button backlight to minimum while this window is
		// shown.
		params.screenBrightness = 0.0f;
		params.buttonBrightness = 0.0f;  
		window.setAttributes(params);  		
	}

	/**
	 * Acquires only when the lock isn't held, so repeated onResume calls keep a single 30-second
	 * hold.
	 */
	private void acquireScreenLock() {		
		if (!isFinishing()) { // so that we won't acquire the lock after the timeout
			if (dimWakeLock != null && !dimWakeLock.isHeld()) {
				DebugUtils.debugLog("WSL SCREEN_ON", "dimWakeLock.acquire()");
				dimWakeLock.acquire(WAKELOCK_TIMEOUT);
			}
		}
	}

	/**
	 * Releases before finishing so the screen can time out once the activity is gone.
	 */
	private void releaseAndFinish() {
		releaseScreenLock();
		finish();
	}
	
	private void releaseScreenLock() {
		if (dimWakeLock != null) {
			if (dimWakeLock.isHeld()) {
				DebugUtils.debugLog("WSL SCREEN_ON", "dimWakeLock.release()");
				dimWakeLock.release();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugUtils.debugLog("WSL SCREEN_ON", "onResume()");		
		// Runs on every return to the foreground, so the lock is taken again after each pause.
		acquireScreenLock();
	}

	@Override
	protected void onDestroy() {
		if (finishReceiver != null) {
			try {
				unregisterReceiver(finishReceiver);
			} catch (IllegalArgumentException ex) {
				//Receiver was already unregistered
			}
			finishReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Makes sure the phone's screen stays on, even if the screen's timeout has passed.
	 */
	@SuppressWarnings("deprecation")
	public static void startKeepScreenOnActivity(Context context) {
		DebugUtils.debugLog("WSL SCREEN_ON", "START TransparentActivity"); 
		
		//Launch in its own task, kept out of recents and history.
		Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, KeepScreenOnActivity.class);
		// NEW_TASK is required when the context is not an Activity. SINGLE_TOP sends a repeat
		// start to the instance on top instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_HISTORY);

		// Only for Eclair and newer versions	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) { 
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		
		context.startActivity(intent);
	}
	
	/**
	 * A public way to stop this activity asynchronously. Accomplished 
	 * by sending a broadcast to the activity with a custom action and having the
	 * activity finish itself.
	 */
	public static void stopKeepScreenOnActivity(Context context) {
		//Have the keep screen on activity finish itself
		Intent dieIntent = new Intent(FINISH_ACTION);		
		// Has an effect only while an instance is running with its receiver registered; otherwise
		// the broadcast is ignored.
		context.sendBroadcast(dieIntent);
	}
}
