/*
 * Base for support-library screens: it locks orientation to portrait and forwards lifecycle,
 * results and saved state to a FacebookSessionController. It times a Flurry event from each
 * onResume to the next onPause. onStart and onStop keep a visible-activity count on the
 * application and report to Google Analytics in pairs, and the up button either finishes the
 * screen or launches the coach. Activity results go first to the controller, then to at most one
 * registered listener, and lifecycle steps are logged when the debug-user flag is on.
 */
package com.solveren.wlc.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.common.FacebookSessionController;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.CardioTrainerApplication;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.FlurryEvent;
import com.lorbebex.common.android.utils.IntentFormatter;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;

public class BaseFragmentActivity extends ActionBarActivity implements FacebookSessionController.FacebookSessionListener {

	/**
	 * Single slot: setting a listener replaces any earlier one, and removeOnActivityResultListener
	 * clears it.
	 */
	private FragmentContext.OnActivityResultListener onActivityResultListener;
	FlurryEvent flurryEvent = null;

	private FacebookSessionController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		controller = new FacebookSessionController(savedInstanceState, this, this);

		// keep the screen in portrait, either way up
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the decrease in onStop so the application's count of visible activities
		// stays balanced.
		CardioTrainerApplication.getApplication(this).increaseVisibleActivities(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		CardioTrainerApplication.getApplication(this).decreaseVisibleActivities(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the home case reports the item as handled without consulting super.
		boolean isHandled = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				// If the intent extras ask to return to the trainer, the coach is started and this
				// activity is not finished; otherwise the up button just finishes it.
				if (NoomCoachFlowUtils.shouldReturnToTrainer(getIntent().getExtras())) {
					// launch the coach instead of finishing
					Intent intent = HomeActivityLauncher.getIntentToLaunchCoach(this, true);
					startActivity(intent);
				} else {
					finish();
				}
				break;
			}
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onNewIntent()");
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// A new event is made on each resume, so an event stopped in onPause is never restarted;
		// onPause relies on this having run.
		flurryEvent = new FlurryEvent(getClass().getName());
		flurryEvent.startEventTrack();
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onResume()");
		}

		controller.onResume();

		super.onResume();
	}

	@Override
	protected void onPause() {
		flurryEvent.stopEventTrack();
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onPause()");
		}

		controller.onPause();

		super.onPause();
	}

	@Override
	public void finish() {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".finish()");
		}
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".startActivity()");
			IntentFormatter.maybeDebugLogTheIntent("NoomActivityFlow", intent);
		}
		super.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The controller sees the result before the registered listener does.
		controller.onActivityResult(requestCode, resultCode, data);

		if (onActivityResultListener != null) {
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setOnActivityResultListener(FragmentContext.OnActivityResultListener listener) {
		this.onActivityResultListener = listener;
	}

	public void removeOnActivityResultListener() {
		this.onActivityResultListener = null;
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before super.onDestroy, the reverse of its setup after
		// super.onCreate.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	public void onSessionStateChange(Session session, Exception exception) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Super's return value is kept, so styling the items never changes whether the menu is
		// shown.
		boolean ret = super.onPrepareOptionsMenu(menu);
		MenuUtils.styleOverflowMenuItems(this, menu);
		MenuUtils.styleActionBarMenuItems(getWindow(), menu);
		return ret;
	}
}
