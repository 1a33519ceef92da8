/*
 * Runs exercise tracking in a service that is both started and bound. onCreate holds a partial CPU
 * wake lock, posts a foreground notification, builds the WorkoutManager and lets
 * InterruptedExerciseRestorer resume an interrupted workout, and onDestroy undoes those steps.
 * Clients connect through bind and then reach the WorkoutManager via the TrackingServiceBinder.
 * Start intents carry media key events, which are forwarded to MediaButtonController together with
 * the WorkoutManager. As a visibility listener, the service decides when the app is hidden whether
 * to stay alive behind a notification or stop itself.
 */
package com.solveren.android.exerciselogging.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.tracking.restorer.InterruptedExerciseRestorer;
import com.solveren.android.exerciselogging.uiutils.memoryleaks.MemoryLeakUtils;
import com.lorbebex.CardioTrainer.CardioTrainerApplication;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.NotificationHelper;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

public class TrackingService extends Service implements CardioTrainerApplication.VisibilityChangedListener {

    private static final String LOG_TAG = TrackingService.class.getSimpleName();

    private PowerManager.WakeLock cpuWakeLock = null;

    private IBinder mBinder;

    private WorkoutManager workoutManager = null;

    private NotificationHelper notificationHelper;

    /**
     * Starting before binding makes the service a started one, so it keeps running after every
     * client unbinds until stopSelf is called, and BIND_AUTO_CREATE creates it if it is not
     * running yet. Returns whether the bind request was accepted.
     */
    static boolean bind(Context context, ServiceConnection conn) {
        Intent intent = new Intent(context, TrackingService.class);
        context.startService(intent);
        return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handed to clients by onBind; its service reference is cleared in onDestroy so a client still
     * holding the binder does not keep the destroyed service reachable.
     */
    public static class TrackingServiceBinder extends Binder {
        private TrackingService trackingService;
        
        TrackingServiceBinder(TrackingService trackingService) {
            this.trackingService = trackingService;
        }

        TrackingService getService() {
            return trackingService;
        }

        /**
         * Clears the reference to the service.
         * Helps avoid memory leaks
         */
        public void releaseResources() {
            trackingService = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugUtils.debugLog(LOG_TAG, "TrackingService.onCreate");
        mBinder = new TrackingServiceBinder(this);
        
        Context appContext = getApplicationContext();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so tracking continues; it
        // is held for the whole life of the service and released only in onDestroy.
        cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TrackingService");
        cpuWakeLock.acquire();

        notificationHelper = new NotificationHelper(appContext, R.string.tracking_service_started);
        notificationHelper.setAsOngoingForegroundServiceEvent(this);
        workoutManager = WorkoutManager.createWorkoutManager(appContext);
        
        // Must run after workoutManager is created, because the restorer resumes tracking on it.
        new InterruptedExerciseRestorer(appContext).maybeRestoreTracking(workoutManager);
        CardioTrainerApplication.getApplication(this).addVisibilityChangedListener(this);
    }

    @Override
    public void onLowMemory() {
        DebugUtils.debugLog(LOG_TAG, "TrackingService.onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleKeyPress(intent);
    }

    /**
     * Overriding onStartCommand replaces the default that would forward to onStart, so each start
     * is handled once; START_STICKY asks the system to recreate the service after it is killed,
     * and then the intent may be null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleKeyPress(intent);
        return START_STICKY;
    }

    public void handleKeyPress(Intent intent) {
        if (intent != null) {
            DebugUtils.debugLog(LOG_TAG, "handleKeyPress: " + intent);
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            MediaButtonController.handleKeyPress(event, workoutManager);
        }
    }

    public WorkoutManager getWorkoutManager() {
        return workoutManager;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate; the field-nulling step has to come after every line that
        // still uses the fields.
        workoutManager.releaseResources();

        notificationHelper.cancelNotification();
        notificationHelper.releaseResources();
        CardioTrainerApplication.getApplication(this).removeVisibilityChangedListener(this);

        cpuWakeLock.release();
        ((TrackingServiceBinder) mBinder).releaseResources();
        ExerciseHistoryManagerCache.releaseCachedExerciseHistoryManager();

        MemoryLeakUtils.setAllNonStaticDeclaredFieldsToNull(this);
        
        DebugUtils.debugLog(LOG_TAG, "TrackingService.onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            if (shouldRunInBackground()) {
                String notificationString = getNotificationString();
                showNotification(notificationString);
                DebugUtils.debugLog(LOG_TAG, "showNotification");
            } else {
                DebugUtils.debugLog(LOG_TAG, "stopSelf");
                stopSelf();
            }
        } else {
            notificationHelper.cancelNotification();
            DebugUtils.debugLog(LOG_TAG, "cancelNotification");
        }
    }

    private String getNotificationString() {
        return getString(R.string.noom_tracking_service_nofication_body);
    }

    /**
     * True if any of three things needs the service: autostart is running, tracking is in any
     * state but STOPPED, or a completed track is still held. For example, with autostart off and
     * no completed track, the service still stays alive whenever the state is not STOPPED.
     */
    public boolean shouldRunInBackground() {
        boolean isAutostartRunning = workoutManager.getAutostartServiceController().isRunning();
        boolean isTrackingRunning = workoutManager.getState() != WorkoutManager.State.STOPPED;
        boolean hasCompletedTrack = workoutManager.getCompletedTrack() != null;
        return (isAutostartRunning || isTrackingRunning || hasCompletedTrack);
    }

    private void showNotification(String message) {
        int icon = R.drawable.notification_icon;

        Intent intent = NoomLauncher.getIntentToLaunchActivity(getApplicationContext(), TrackingMapActivity.class, true);
        // SINGLE_TOP makes a tap on the notification reuse TrackingMapActivity when it is already
        // on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationHelper.showNotification(getNotificationlabelString(), message, intent, icon);
        
    }

    private String getNotificationlabelString() {
        return getString(R.string.noom_tracking_service_label);
    }
    
}
