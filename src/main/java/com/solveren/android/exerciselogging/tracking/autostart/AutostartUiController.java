/*
 * Connects the tracking screen to the workout manager's autostart service controller. On setup it
 * either stops autostart, when a workout already exists, or registers for completion and runs a
 * GPS check whose result callback may start the countdown. maybeStart asks the workout manager to
 * start the countdown. Only if the service is then running does it hand the service's deadline to
 * the renderer, so the screen and the voice count toward the same end time. Completion is
 * forwarded to the tracking controller.
 */
package com.solveren.android.exerciselogging.tracking.autostart;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.EnableGpsDialog;
import com.solveren.android.exerciselogging.tracking.TrackingController;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.lorbebex.common.android.utils.DebugUtils;

public class AutostartUiController implements
		EnableGpsDialog.ResultListener, AutostartServiceController.AutostartListener
{
	private final TrackingController trackingController;
	private final AutostartRenderer autostartRenderer;
	private WorkoutManager workoutManager;
	
	public AutostartUiController(TrackingController trackingController)
	{
	    this.trackingController = trackingController;
	    // The control bar keeps a reference to this controller for its stop-autostart action.
	    trackingController.getTrackingControlBar().setOnStopAutostartListener(this);
	
	    autostartRenderer = new AutostartRenderer(trackingController.getTrackingControlBar());
	}	
	
	public void initializeDisplayAndStartUpdates(WorkoutManager workoutManager, Context context, UserSettings userSettings)
	{
	    DebugUtils.debugVLog(3, "AutostartUIController", "initializeDisplayAndStartUpdates");
		this.workoutManager = workoutManager;

		if (workoutManager.getCurrentWorkout() != null)
		{
			DebugUtils.debugVLog(3, "AutostartUIController", "current workout found");
			// An existing workout means no countdown is wanted, so both the renderer and the
			// service are stopped.
			pause();
		}
		else
		{
			DebugUtils.debugVLog(3, "AutostartUIController", "no current workout");
			DebugUtils.assertTrue(workoutManager.getAutostartServiceController() != null);

			workoutManager.getAutostartServiceController().addAutostartListener(this);
			checkGpsEnabledAndMaybeStart(context);
		}
	}

	@Override
	public void onAutostartComplete()
	{
	    DebugUtils.debugVLog(3, "AutostartUIController", "onAutostartComplete()");
	    trackingController.notifyAutostarted();
	}

	public void releaseResources()
	{
	    if(workoutManager != null) {
            workoutManager.getAutostartServiceController().removeAutostartListener(this);
            // After release, pause only stops the renderer and maybeStart does nothing, since both
            // check for a workout manager.
            workoutManager = null;         
        }
	}

	public void abort()
	{
		pause();
	}
	
    public void pause() {
        autostartRenderer.stop();

        if (workoutManager != null) {
            workoutManager.getAutostartServiceController().stop();
        } else {
            DebugUtils.debugVLog(3, "AutostartUIController", "no workout manager to stop autostart on");
        }
    }
    
	public void maybeStart()
	{
	    DebugUtils.debugVLog(3, "AutostartUIController", "start()");

		if (workoutManager != null)
		{
			workoutManager.maybeStartAutostartCountdown(); 
			// ask the workout manager to start the autostart countdown.
			// the controller may choose not to do anything based on settings.
			
            AutostartServiceController autostartServiceController = workoutManager.getAutostartServiceController();
            
            // Settings may have kept the service from starting, and in that case the renderer is
            // left hidden.
            if (autostartServiceController.isRunning()) 
            {
                long countdownEndTimestamp = autostartServiceController.getCountdownEndTimestamp();
                autostartRenderer.setEndTimestamp(countdownEndTimestamp);                
            }
		}
	}

	public void checkGpsEnabledAndMaybeStart(Context context)
	{
	    // In onEnableGpsResult we'll see if we need to start the actual countdown or not. 
	    DebugUtils.debugVLog(3, "AutostartUIController", "checkGpsEnabledAndStart()");
	    EnableGpsDialog.checkAndEnableGps(context, this);
	}

    @Override
    public void onEnableGpsResult(boolean dialogWasShown, boolean keepGpsDisabled)
    {
        // Starts when no dialog appeared or the user chose to keep GPS off. If the dialog was
        // shown and GPS was not kept off, nothing starts here.
        if (!dialogWasShown || keepGpsDisabled) {
            maybeStart();
        }
    }

    // Stops rendering the autostart countdown.
    public void stopUpdating()
    {
        autostartRenderer.stop();
    }
}
