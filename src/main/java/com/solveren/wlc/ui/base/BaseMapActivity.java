/*
 * Abstract base for map screens that ties each lifecycle step to shared services. onCreate builds
 * a Facebook session controller from the saved state and locks the screen to portrait. onStart and
 * onStop update the application's visible-activity count and report to Google Analytics. onResume
 * and onPause time a Flurry event. The resume, pause, result, destroy and save-state callbacks are
 * forwarded to the controller after the superclass call, except onPause, which calls super first
 * and then the controller.
 */
package com.solveren.wlc.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.maps.MapActivity;
import com.solveren.wlc.ui.common.FacebookSessionController;
import com.lorbebex.CardioTrainer.CardioTrainerApplication;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.FlurryEvent;
import com.lorbebex.common.android.utils.IntentFormatter;

public abstract class BaseMapActivity extends MapActivity implements FacebookSessionController.FacebookSessionListener {

	/**
	 * Created in onCreate and used by every later lifecycle callback, so it must exist before any
	 * of them run.
	 */
	private FacebookSessionController controller;
	/**
	 * Null until the first onResume. onPause relies on onResume having already set it.
	 */
	FlurryEvent flurryEvent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new FacebookSessionController(savedInstanceState, this, this);
        // Sensor portrait lets the device turn the screen upside down, but it never shows
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

	@Override
	protected void onStart() {
	    super.onStart();

	    // Paired with the decrease in onStop, so the count stays balanced across start and stop
	    // cycles.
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
		boolean result = true;
		
        switch (item.getItemId()) {
        	// The action-bar home button closes this screen through the logging finish() below. It
        	// returns true to consume the event.
        	case android.R.id.home: {
        		finish();
        		break;
        	}
        	default: {
        		// Any other item is passed to the superclass, and its answer is returned.
        		result = super.onOptionsItemSelected(item);
        		break;
        	}
        }
        
        return result;
    }
	
    @Override
	public void onNewIntent(Intent intent) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName()
					+ ".onNewIntent()");
		}
		super.onNewIntent(intent);
	}

    @Override
	protected void onResume() {
		
    	// A new event starts on each resume. It is named after the concrete subclass, so each
    	// screen is timed separately.
    	flurryEvent = new FlurryEvent(this.getClass().getName());
		flurryEvent.startEventTrack();
    	
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName()
					+ ".onResume()");
		}
		super.onResume();
		controller.onResume();
	}
    
    @Override
    protected void onPause() {
    	
    	// Ends the timing started in the matching onResume, before the superclass pauses.
    	flurryEvent.stopEventTrack();
    	
    	if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName()
					+ ".onPause()");
		}
    	super.onPause();
		controller.onPause();
	}

	@Override
    public void finish () {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName()
					+ ".finish()");
		}
    	super.finish();
    }
	
    @Override
	public void startActivity(Intent intent) {

		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName()
					+ ".startActivity()");
			// With the debug flag on, the target intent's contents are logged as well as the call.
			IntentFormatter.maybeDebugLogTheIntent("NoomActivityFlow", intent);
		}
		super.startActivity(intent);
	}

    /**
     * Empty hook. Subclasses override it to react to login changes.
     */
    @Override
    public void onSessionStateChange(Session session, Exception exception) {
        // do nothing
    }
    
    @Override
    protected void onActivityResult(int fragmentRequestCode, int resultCode, Intent data) {
    	super.onActivityResult(fragmentRequestCode, resultCode, data);
    	// Every result goes to the controller, whatever its request code.
    	controller.onActivityResult(fragmentRequestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      controller.onSaveInstanceState(outState);
    }
}
