/*
 * Counts the user's daily steps from accelerometer samples and publishes each new total to the
 * activity cache, the step syncer and registered listeners. Samples enter through
 * onAccelerometerChanged and go to the adaptive pedometer, whose peaks come back through onStep.
 * While the screen is watched, peaks become steps at once, optionally through the irregular step
 * filter. Otherwise the low power detector collects unconfirmed peaks during short listening
 * bursts and adds an estimate when a burst ends. Totals are applied through saveAndNotifyStep, and
 * one shared instance comes from getInstance, with the start, stop and sample methods synchronized
 * on it.
 */
package com.lorbebex.activitymonitor;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Menu;

import com.solveren.common.utils.Flag;
import com.solveren.walk.hammerhead.HammerUtils;
import com.solveren.walk.hammerhead.StepSensorManager;
import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;
import com.lorbebex.CardioTrainer.pedometer.StepCounter;
import com.lorbebex.CardioTrainer.sensors.Accelerometer;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.keepscreenon.KeepScreenOnManager;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.activitymonitor.sync.NoomWalkStepSyncer;
import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMonitorController implements StepCounter.StepListener, Accelerometer.OnChangedListener, ActivityCache.OnNewDayListener {
    
    private static final boolean FLAG_USE_BACKOFF = false;
    public static final Flag<Boolean> ENABLE_DAILY_SERVER_EVENT = Flag.setValue(false);
    
    /**
     * Lazily created shared controller; it keeps the context from the first getInstance call.
     */
    private static ActivityMonitorController instance;

    /**
     * Synchronized so that concurrent first calls build only one controller; the context argument
     * of later calls is ignored.
     */
    public static synchronized ActivityMonitorController getInstance(Context context) {
        if(instance == null) {
            instance = new ActivityMonitorController(context);
        }
        return instance;
    }

    /**
     * Called with the old and new total each time a total is applied, including the restore at
     * construction and after a day change.
     */
    public interface ActivityMonitorListener {
        void onNewStep(ActivityDay currentDay, int oldTotalSteps, int newTotalSteps);
    }

    /**
     * Receives a new total that beats the stored daily record; see maybeNotifyAboutNewRecord for
     * the conditions.
     */
    public interface OnNewRecordListener {
        public void onNewRecord(int steps);
    }
    
    private OnNewRecordListener recordlistener;
    /**
     * Guarded by locking the list itself in add, remove and the notification loop, so listeners
     * can change while steps are reported.
     */
    private ArrayList<ActivityMonitorListener> stepListeners = new ArrayList<ActivityMonitorListener>();
    private int stepCount;
    /**
     * Time of the latest peak the pedometer reported, counted or not; onStep measures peak spacing
     * from it.
     */
    private long lastUnconfirmedStepTimeStamp;
    /**
     * Wall clock time of the latest applied total, handed to the low power detector when
     * estimating background steps.
     */
    private long lastConfirmedStepTimeStamp;
    private boolean isUserWatchingScreen;
    public boolean isProximityFar = true;
    /**
     * Starts at 0, so the first non-forced flushCache call always flushes.
     */
    private long lastFlushTimeStamp;
    /**
     * Counts samples that arrive while not listening; reset by the first sample of a listening
     * period.
     */
    private int lingeringValueCount;
	/**
	 * Created when monitoring starts, then cancelled and set to null when stopMonitoring stops the
	 * accelerometer.
	 */
	private Timer cleanUpTimer;

    private final ActivityCache activityCache;
    private final AdaptiveThresholdPedometer thresholdPedometer;
    private final ActivityMonitorAndroidAccelerometer accelerometer;
    private final LowPowerDetector lowPowerDetector;
    private final Context context;
    public long timeOfLastAccelerometerValue;
    /**
     * Samples seen in the current background burst; cleared when a burst restarts, while the
     * screen is watched and on stop.
     */
    private int numAccelerometerReadingsInBackground;
    public DebugOutputHelper debugOutput;
    
    /**
     * Peaks of roughly the last 15 seconds, pruned on each new peak, used to judge whether a
     * background burst had strong enough motion.
     */
    private final ArrayList<AdaptiveThresholdPedometer.PeakInfo> peaksInThisRound = new ArrayList<AdaptiveThresholdPedometer.PeakInfo>();
    
    private IrregularStepFilter irregularStepFilter;
    private static final boolean WRITE_TO_DISC_ENABLED = true;
    private DeviceCompatibilityChecker deviceCompatibilityChecker;
    private ActivityMonitorSettings settings;

	/**
	 * Only consulted in onStep while the screen is watched.
	 */
	private boolean isIrregularStepFilterEnabled = true;
    
    /**
     * restoreStepCount runs last because it reads the cache and calls saveAndNotifyStep, which
     * needs the detector and settings built above; no listeners are registered yet.
     */
    private ActivityMonitorController(Context context) {
        this.context = context;
        this.settings = new ActivityMonitorSettings(context);
        this.accelerometer = ActivityMonitorAndroidAccelerometer.create(context);
        this.debugOutput = new DebugOutputHelper();
        this.thresholdPedometer = new AdaptiveThresholdPedometer();
        thresholdPedometer.setMinimumThresholds(0.9, 1.10);
        thresholdPedometer.setStepListener(this);
        this.lowPowerDetector = new LowPowerDetector(debugOutput);
        this.irregularStepFilter = new IrregularStepFilter();
        deviceCompatibilityChecker = new DeviceCompatibilityChecker(settings, debugOutput);
        keepScreenOnManager = new KeepScreenOnManager(context);
        ActivityMonitorDatabase database = ActivityMonitorDatabase.getInstance(context);
        this.activityCache = ActivityCache.getInstance(database);
        // Lets onSwitchToNewDay update the stored daily record when the cache rolls to a new day.
        activityCache.setOnNewDayListener(this);
        // Loads the current day's total without writing it back.
        restoreStepCount();
    }
    
    public void addAccelerometerListener(ActivityMonitorListener listener) {
        synchronized (stepListeners) {
            stepListeners.add(listener);
        }
    }
    
    public void setOnNewRecordListener(OnNewRecordListener listener) {
        this.recordlistener = listener;
    }
    
    public boolean removeAccelerometerListener(ActivityMonitorListener listener) {
        synchronized (stepListeners) {
            return stepListeners.remove(listener);
        }
    }

    /**
     * Sets the hardware sensor mode, then the thresholds, then starts or stops listening; -1 tells
     * stopMonitoring not to reset the detector's calculation.
     */
    public void notifyUserIsWatchingChanged(boolean isUserWatching) {
    	notifyHardwareUserIsWatchingChanged(isUserWatching);
    	DebugUtils.debugLog("WSL", "notifyUserIsWatchingChanged=" + isUserWatching);
        debugOutput.print("Watched state: " + Boolean.toString(isUserWatching), "1", true);
    	isUserWatchingScreen = isUserWatching;
    	setThresholds();
    	if(isUserWatchingScreen) {
    	    maybeStartMonitoring();
    	} else {
    	    stopMonitoring(-1);
    	}
    }

	/**
	 * Only devices with a hardware step counter are switched, to foreground listening while
	 * watched and background listening otherwise.
	 */
	private void notifyHardwareUserIsWatchingChanged(boolean isUserWatching) {
		if(HammerUtils.supportsHardwareStepCounter(context)) {
			StepSensorManager.Mode newMode = StepSensorManager.Mode.LISTEN_IN_BACKGROUND;
			if(isUserWatching) {
				newMode = StepSensorManager.Mode.LISTEN_IN_FOREGROUND;
			}
			StepSensorManager.getInstance(context).setMode(newMode);
		}
	}

    /**
     * One manufacturer gets the wider band 0.8 low and 1.20 high; all others get 0.9 and 1.10, the
     * same values the constructor sets.
     */
    private void setThresholds() {
        if(Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
        	thresholdPedometer.setMinimumThresholds(0.8, 1.20);
        } else {
            thresholdPedometer.setMinimumThresholds(0.9, 1.10);
        }
    }

    public boolean getIsUserWatchingScreen() {
        return isUserWatchingScreen;
    }

    /**
     * Uses the same path as detected steps: date check, cache write and listener notification.
     */
    public void addFakeSteps(int numSteps) {
        addStepsAndNotify(numSteps, WRITE_TO_DISC_ENABLED);
    }
    
    /**
     * Returns at once when the activity monitor setting is off or the software pedometer should be
     * disabled.
     */
    public synchronized void maybeStartMonitoring() {
    	if (! settings.getIsActivityMonitorActive() ||
    			HammerUtils.shouldDisableSoftwarePedometer(context)) {
    	    return;
    	}
    	long currentTime = System.currentTimeMillis();
    	maybeSendEvent(currentTime);

    	if(lowPowerDetector.isListeningForActivity) {
    	    // The detector's start stamp moves forward as samples arrive, so a stamp more than 10
    	    // s old while listening means samples stopped and the sensor is restarted.
    	    if(currentTime - lowPowerDetector.startedListeningTimeStamp > 10000) {
    	        debugOutput.print("!!! NO READINGS !!!", "1", false);
                restartAccelerometer();                 
    	    }
    	}

    	// The date is checked before listening begins so new steps add to the current day; a
    	// cleanup task is scheduled 7 s later.
    	if(!lowPowerDetector.isListeningForActivity) {
    	    lowPowerDetector.isListeningForActivity = true;
    	    debugOutput.print("Calling Run: Start accelerometer", "1", false);
            checkForDateChangeAndRestoreStepCount();
    	    accelerometer.setOnChangedListener(this);
    	    accelerometer.start();	    
    	    if (CompatibilityUtils.isDeviceOnlyCompatibleWithScreenOn() && SyncUtils.isNoomWalk(context)) {
    	    	keepScreenOnManager.startKeepingScreenOn(isUserWatchingScreen);
    	    }
    	    startEmergencyCleanupTimer();
    	} else if(isUserWatchingScreen && CompatibilityUtils.isDeviceOnlyCompatibleWithScreenOn() && SyncUtils.isNoomWalk(context)) {
    	    keepScreenOnManager.setShouldCheckPeriodically(isUserWatchingScreen);
    	}
    }

    /**
     * When the cache moves to a new day, reloads that day's total, broadcasts the change with
     * new_calories set to -1 and stores 0 as the saved step count.
     */
    public void checkForDateChangeAndRestoreStepCount() {
    	boolean hadDateChanged = activityCache.updateCurrentDayIfNecessary(Calendar.getInstance());
        if (hadDateChanged) {
            restoreStepCount();
            debugOutput.print("DAY UPDATE - STEPCOUNT: "+getStepCount(), "1", false);

            // Announce the new day and reset the stored step count
            PreferenceFileHelper helper = new PreferenceFileHelper(this.context, "turkey_pedometer");
            Intent i = new Intent("com.lorbebex.activitymonitor.PEDOMETER_STEPS_CHANGED");
            i.putExtra("new_calories", -1);
            context.sendBroadcast(i);

            helper.setLong("pedometer_current_step_count", 0);

        }
    }

    private void maybeSendEvent(long currentTime) {
        if(ENABLE_DAILY_SERVER_EVENT.value()) {
        }
    }

    /**
     * Returns true when the last peak is over 5 minutes old yet a sample arrived within 2 minutes;
     * otherwise sets the detector interval to 120 s after 2 minutes without samples, else 60 s.
     * Example: last peak 6 minutes ago and last sample 30 s ago gives true.
     */
    private boolean maybeDoBackoff(long currentTime) {
        boolean shouldReturn = false;
        if(currentTime - lastUnconfirmedStepTimeStamp > 5*60*1000 && currentTime - timeOfLastAccelerometerValue < 120000) {
            debugOutput.print("Backoff: already ran < 2min ago", "1", true);
            shouldReturn = true;
        } else {
            if(currentTime - timeOfLastAccelerometerValue > 120000) {
                lowPowerDetector.RUN_EVERY_MS = 120000;
            } else {
                lowPowerDetector.RUN_EVERY_MS = 60000;
            }
            shouldReturn = false;
        }
        return shouldReturn;
    }
    
    /**
     * Only acts while listening, so it never starts a stopped sensor.
     */
    public synchronized void restartAccelerometer() {
        if(lowPowerDetector.isListeningForActivity) {
            accelerometer.stop();
            accelerometer.start();
        }      
    }
    
    /**
     * Reuses an existing timer; every call schedules another CleanUpTask 7 s ahead.
     */
    private void startEmergencyCleanupTimer() {
        if(cleanUpTimer == null) {
        	cleanUpTimer = new Timer();
        }
        cleanUpTimer.schedule(new CleanUpTask(), 7*1000);
    }
    
    /**
     * Handles one sample: ignores it when not listening, starts a new burst after a gap, feeds the
     * pedometer and, in the background, ends the burst and adds estimated steps once it has
     * stopped or timed out.
     */
    @Override
    public synchronized void onAccelerometerChanged(long timeStamp, float x, float y, float z) {
        timeOfLastAccelerometerValue = timeStamp;
        
        if(!lowPowerDetector.isListeningForActivity) {
            lingeringValueCount++;
            // More than 500 samples after a stop means the sensor kept delivering; this is only
            // logged.
            if(lingeringValueCount > 500) {
                debugOutput.print("ARRRRGGG!! Cant stop accelerometer", "1", false);
            }
            return;
        }
        lingeringValueCount = 0;
        
        // A gap over 20 s since the burst start opens a new burst. Example: start 0 and sample at
        // 25,000 makes 25,000 the new start with the counter at 0.
        long currentMillis = timeStamp - lowPowerDetector.startedListeningTimeStamp;
        if(currentMillis > 20*1000 ) {
            lowPowerDetector.startedListeningTimeStamp = timeStamp;
            numAccelerometerReadingsInBackground = 0;
            debugOutput.print("starting to get values", "1", false);
            if(currentMillis > 2*60*1000) {
                debugOutput.print("***** Last call: "+(currentMillis/1000/60)+"min ago", "1", false);
            }
        }
    	
        saveStartingComponents(timeStamp, x, y, z);
        
        // Magnitude divided by standard gravity, so a device at rest reads about 1.0; used only
        // for debug output.
        double gforce = Math.sqrt(x*x + y*y + z*z) / SensorManager.GRAVITY_EARTH;
        debugOutput.printMagnitude(gforce);
        
        numAccelerometerReadingsInBackground++;

        // Detected peaks come back through onStep.
        thresholdPedometer.onAccelerometerChanged(timeStamp, x, y, z);
        
        // While watched, the burst start follows every sample, so the background stop tests never
        // end listening.
        if(isUserWatchingScreen) {
            lowPowerDetector.startedListeningTimeStamp = timeStamp;
            numAccelerometerReadingsInBackground = 0;
        } else {
            if(lowPowerDetector.timedOutOrGotEnoughUnconfirmedSteps(timeStamp) || componentsAreStable(timeStamp, x, y, z)) {
        	debugOutput.print("Stopping accelerometer: "+String.valueOf(numAccelerometerReadingsInBackground)+" values", Integer.toString(numAccelerometerReadingsInBackground), false);
                int newStepstoAdd = lowPowerDetector.calculateStepCount(timeStamp, lastConfirmedStepTimeStamp);
                // Estimated steps count only if at least half of the recent peaks were strong.
                if(newStepstoAdd > 0 && gotEnoughHighMagnitudes()) {
            		addStepsAndNotify(newStepstoAdd, WRITE_TO_DISC_ENABLED);
            	}
                stopMonitoring(timeStamp);
            }
        }
    }

    /**
     * Baseline sample of the current burst, compared in componentsAreStable.
     */
    private float startComponentX;
    private float startComponentY;
    private float startComponentZ;
    private boolean alreadyUnstable;

    /**
     * Only samples within the first 250 ms of a burst set the baseline and clear the unstable
     * mark.
     */
    private void saveStartingComponents(long timeStamp, float x,
                                        float y, float z) {
        if(timeStamp - lowPowerDetector.startedListeningTimeStamp < 250) {
            startComponentX = x;
            startComponentY = y;
            startComponentZ = z;
            alreadyUnstable = false;
        }
    }

    /**
     * True only after 750 ms of a burst in which no axis moved more than 0.5 from the baseline.
     * Example: baseline z 9.8 and a sample at 800 ms with z 9.6 gives true; z 10.5 at any point
     * marks the burst unstable and gives false until the next baseline.
     */
    private boolean componentsAreStable(long timeStamp, float x, float y,
                                        float z) {
        boolean shouldStop = true;
        if(timeStamp - lowPowerDetector.startedListeningTimeStamp < 250) {
            shouldStop = false;
        } else {
            float threshold = 0.5f;
            if(Math.abs(x - startComponentX) > threshold
               || Math.abs(y - startComponentY) > threshold  
               || Math.abs(z - startComponentZ) > threshold) {
                alreadyUnstable = true;
            }
            if(alreadyUnstable || timeStamp - lowPowerDetector.startedListeningTimeStamp <= 750) {
                shouldStop = false;
            }

            if(shouldStop) {
                debugOutput.print("Components are stable", "", false);
            }
        }
        return shouldStop;
    }

    /**
     * endTimeStamp -1 skips the detector reset. The sensor and cleanup timer are stopped only
     * while listening, but the pedometer reset and screen handling always run.
     */
    protected synchronized void stopMonitoring(long endTimeStamp) {
    	debugOutput.print("Stop monitoring, lingering count: " + lingeringValueCount, "1", true);
        if(endTimeStamp != -1) {
            lowPowerDetector.resetAfterCalculation(endTimeStamp);
        }
        deviceCompatibilityChecker.onStop(numAccelerometerReadingsInBackground);
        numAccelerometerReadingsInBackground = 0;
        if(lowPowerDetector.isListeningForActivity) {
        	debugOutput.print("Stop monitoring - stop accelerometer", "1", true);
        	accelerometer.stop();
        	lowPowerDetector.isListeningForActivity = false;
        	cleanUpTimer.cancel();
        	cleanUpTimer = null;
        }
        thresholdPedometer.reset();
        debugOutput.maybeRestartLogFile(context);
        if (CompatibilityUtils.isDeviceOnlyCompatibleWithScreenOn() && SyncUtils.isNoomWalk(context)) {
        	keepScreenOnManager.stopKeepingScreenOn();
        }
    }


    public void enableIrregularStepFilter(boolean enable) {
    	DebugUtils.debugLog("IrregularStepFilterNEW", "enableIrregularStepFilter: " + String.valueOf(enable));
    	this.isIrregularStepFilterEnabled = enable;
    }

    /**
     * Applies peak spacing rules. Watched with the filter: peaks over 250 ms after the previous
     * one go to the filter. Watched without it: one step per peak 250 to 1500 ms apart, so 600 ms
     * counts and 2000 ms does not. In the background, 150 to 1200 ms feeds the interpolation and
     * other gaps may extend listening.
     */
    @Override
    public void onStep(AdaptiveThresholdPedometer.PeakInfo info) {
    	updatePeaksInThisRound(info);
    	long stepTimeDiff = info.time - this.lastUnconfirmedStepTimeStamp;
    	debugOutput.print("OnStep: " + Long.toString(stepTimeDiff) + " - " + info.magnitude, "1", false);
    	debugOutput.print("OnStep: thresholds low " +String.format("%.2f", thresholdPedometer.getAdaptiveLow())
    			+ " high "+String.format("%.2f", thresholdPedometer.getAdaptiveHigh()), "1", false);

        if(isUserWatchingScreen) {
        	if(this.isIrregularStepFilterEnabled) {//more precise step counting
            if (stepTimeDiff > 250) {
                int newSteps = irregularStepFilter.filterAndDetectSteps(info);
                if (newSteps > 0) {
                    addStepsAndNotify(newSteps, WRITE_TO_DISC_ENABLED);
                    DebugUtils.debugLog(IrregularStepFilter.TAG, "new steps: " + String.valueOf(getStepCount()));
                }
            }
        	}
        	else {
        		if (stepTimeDiff < 1500 && stepTimeDiff > 250) {
        			addStepsAndNotify(1, WRITE_TO_DISC_ENABLED);
        		}
        	}
        } else {
            if(stepTimeDiff < 1200 && stepTimeDiff > 150) {
                lowPowerDetector.updateStepsInterpolationCalculation(info, info.time, lastUnconfirmedStepTimeStamp);
            } else {
                lowPowerDetector.maybeExtendListeningPeriod(info.time);
            }
        }
        // Updated for every peak, counted or not, so spacing is always measured from the previous
        // peak.
        lastUnconfirmedStepTimeStamp = info.time;
        DebugUtils.debugLog("WSL SCREEN_ON", "Step: " + String.valueOf(getStepCount()));
    }

	/**
	 * With 5 peaks and 3 above 1.32, 3 is at least 2.5 and the result is true; with no peaks 0 >=
	 * 0 is also true.
	 */
	private boolean gotEnoughHighMagnitudes() {
		int count = 0;
		int peaksCount = peaksInThisRound.size();
		for(int i = 0 ; i < peaksCount; i++) {
			if(peaksInThisRound.get(i).magnitude > 1.32f) {
				count++;
			}
		}
		return count >= 0.5f * peaksCount;
	}

	/**
	 * Peaks whose time is more than 15,000 ms behind the current wall clock time are removed.
	 */
	private void updatePeaksInThisRound(AdaptiveThresholdPedometer.PeakInfo peakInfo) {
		peaksInThisRound.add(peakInfo);
		Calendar currentTime = Calendar.getInstance();
		long nowInMillis = currentTime.getTimeInMillis();
		Iterator<AdaptiveThresholdPedometer.PeakInfo> iterator = peaksInThisRound.iterator();
		while(iterator.hasNext()) {
			AdaptiveThresholdPedometer.PeakInfo next = iterator.next();
			if(nowInMillis - next.time > 15000) {
				iterator.remove();
			}
		}
	}

	private KeepScreenOnManager keepScreenOnManager;

    /**
     * Checks the date first so the steps are added to the current day's total.
     */
    private void addStepsAndNotify(int numSteps, boolean writeToDB) {
    	checkForDateChangeAndRestoreStepCount();
        saveAndNotifyStep(getStepCount()+numSteps, writeToDB);
    }

    /**
     * Reads the old total before overwriting it. Activity level 2 is recorded when the detector
     * magnitude exceeds 2.45, else 1, and background writes are flushed at once.
     */
    private void saveAndNotifyStep(int newStepCount, boolean writeToDB) {
        int oldTotalSteps = getStepCount();
        this.stepCount = newStepCount;
        Calendar now = Calendar.getInstance();
        lastConfirmedStepTimeStamp = now.getTimeInMillis(); 
        if(writeToDB) {
            if(lowPowerDetector.magnitude > 2.45) {
            	activityCache.recordActivityLevel(now, 2);
            } else {
            	activityCache.recordActivityLevel(now, 1);
            }
            activityCache.recordStep(now, lowPowerDetector.magnitude);
            activityCache.updateTotalStepCount(newStepCount);
            if(!isUserWatchingScreen) {
                flushCache(lastConfirmedStepTimeStamp, true);
            }
        }
        debugOutput.print("SAVED-STEPS: "+newStepCount, "1", false);
        NoomWalkStepSyncer.sendNewStep(context, newStepCount);
        synchronized (stepListeners) {
            for(ActivityMonitorListener listener : stepListeners) {
                listener.onNewStep(activityCache.getCurrentDay(), oldTotalSteps, newStepCount);
            }
        }
        maybeNotifyAboutNewRecord(newStepCount);
    }
    
    /**
     * Flushes when forced or when more than 5 minutes have passed since the last flush.
     */
    public void flushCache(long now, boolean forceFlush) {
        if(now - lastFlushTimeStamp > 5*60*1000 || forceFlush) {
            activityCache.flush();
            lastFlushTimeStamp = now;
        }
    }

    /**
     * stepCount is set first, so listeners receive equal old and new totals for a restore.
     */
    private void restoreStepCount() {
        int totalStepCount = activityCache.getCurrentDay().getTotalStepCount();
        debugOutput.print("stepcount restored: " + totalStepCount, "1", true);
        stepCount = totalStepCount;
        saveAndNotifyStep(totalStepCount, false);
    }

    public int getStepCount() {
        return stepCount;
    }

    public DebugOutputHelper getDebugOutputHelper() {
        return debugOutput;
    }

    /**
     * Runs 7 s after monitoring starts and stops listening at the current time unless the screen
     * is watched.
     */
    private class CleanUpTask extends TimerTask {
        @Override
        public void run() {
            debugOutput.print("CleanUpTask", "1", true);
            if(!isUserWatchingScreen) {
                long currentTimeMillis = System.currentTimeMillis();
                stopMonitoring(currentTimeMillis);
                debugOutput.print("ensuring cleanup", "1", true);
            }
        }
        
    }

    /**
     * Flushes first, then stops with end time 0, which still resets the detector.
     */
    public void stopMonitoring() {
        flushCache(System.currentTimeMillis(), true);
        stopMonitoring(0);
    }

    public ActivityDay getActivityDay() {
        return activityCache.getCurrentDay();
    }

    public synchronized boolean isListening() {
        return this.lowPowerDetector.isListeningForActivity;
    }

    public long getTimeOfLastAccelerometerValue() {
        return timeOfLastAccelerometerValue;
    }

    public void maybeCreateDebugMenuItem(Menu menu) {
        debugOutput.maybeCreateDebugMenuItem(menu);
    }

    public void restartLogFile() {
        debugOutput.restartLogFile(context);
    }
    
    public Context getContext() {
        return context;
    }

    /**
     * Replaces the total and writes it, without the date check that manuallyAddSteps does.
     */
    public void manuallyUpdateStepCount(int newStepCount) {
        saveAndNotifyStep(newStepCount, true);
    }

    public void manuallyAddSteps(int numSteps) {
    	checkForDateChangeAndRestoreStepCount();
        saveAndNotifyStep(getStepCount()+numSteps, true);
    }

    /**
     * Raises the stored record if yesterday beat it and clears the notified flag for the new day.
     */
    @Override
    public void onSwitchToNewDay(int yesterdaySteps) {
        if(settings.getRecordStepsForDay() < yesterdaySteps) {
            settings.setRecordStepsForDay(yesterdaySteps);            
        }
        settings.setHasAlreadyReceivedRecordNotificationToday(false);
    }

    /**
     * Notifies only when today's flag is clear, a record of at least 1 exists, a listener is set
     * and the new total is strictly above the record.
     */
    private void maybeNotifyAboutNewRecord(int newStepCount) {
        int recordStepsForDay = settings.getRecordStepsForDay();
        if(!settings.getHasAlreadyReceivedRecordNotificationToday() 
                && recordStepsForDay >= 1 
                && recordlistener != null) {
            if(newStepCount > recordStepsForDay) {
                this.recordlistener.onNewRecord(newStepCount);
            }
        }
    }

	public IrregularStepFilter getIrregularStepFilter() {
		return irregularStepFilter;
	}

	public IrregularStepFilter.Mode getDetectionMode() {
		return getIrregularStepFilter().getMode();
	}
}
