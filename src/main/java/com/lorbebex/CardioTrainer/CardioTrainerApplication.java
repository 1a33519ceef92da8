/*
 * Sets up app-wide state when the process starts and tracks whether any activity is on screen.
 * onCreate initializes constants, loads flag overrides, applies the locale, runs version upgrade
 * handling, deletes temp data files and creates the media button controller, in that order.
 * Activities report becoming shown or hidden through increaseVisibleActivities and
 * decreaseVisibleActivities. A shared count drives one isVisible flag, and each change of that
 * flag is pushed to the registered listeners. onTerminate releases the media button controller and
 * closes the debug log writer.
 */
package com.lorbebex.CardioTrainer;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.debug.ProfilingUtils;
import com.solveren.android.exerciselogging.settings.DebugSettings;
import com.solveren.android.exerciselogging.tracking.MediaButtonController;
import com.solveren.android.exerciselogging.utils.DataFileAccessCreator;
import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.setup.Constants;

import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CardioTrainerApplication extends Application{

	private static final String LOG_TAG = CardioTrainerApplication.class.getSimpleName();
    /**
     * When non-null, its value names the language that maybeForceLocale applies, but only if no
     * debug language override was set.
     */
    public static Flag<String> FORCE_LANGUAGE_FOR_NON_DEBUG_USERS = null;

    /**
     * Wall-clock time in milliseconds, recorded in onCreate right after constants are initialized;
     * it stays 0 until then.
     */
    public static long appStartTime = 0;

    private MediaButtonController mediaButtonController;

    /**
     * Holds the number of increase calls minus the number of decrease calls. isVisible turns true
     * on the first increase and turns false only when this count returns to 0.
     */
    private int visibleActivitiesCount = 0;
    private boolean isVisible = false;
    /**
     * A concurrent queue lets listeners be added or removed while triggerOnVisibilityChanged is
     * iterating, because its iterator does not throw on concurrent change.
     */
    private ConcurrentLinkedQueue<VisibilityChangedListener> visibilityChangedListeners = new ConcurrentLinkedQueue<VisibilityChangedListener>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes from secondary
        // dex files can load during startup.
        MultiDex.install(this);
    }

    @Override
	public void onCreate() {
        Constants.initializeFromResources(this);
        appStartTime = System.currentTimeMillis();

        // Flag overrides are loaded before maybeForceLocale, which reads
        // FORCE_LANGUAGE_FOR_NON_DEBUG_USERS.
        loadFlagOverrides();
        maybeForceLocale();

		DebugUtils.debugLog(LOG_TAG, "onCreate");

        DensityUtils.initialize(getApplicationContext());
        ProfilingUtils.startMethodTracing(ProfilingUtils.APP_STARTUP_TRACE);

        Context appContext = this.getApplicationContext();
        VersionUtils.handleUpgradeAndSetDefaults(appContext);

        DataFileAccessCreator.getDataFileAccess(this).deleteTempFiles();

        mediaButtonController = new MediaButtonController(this);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied on each configuration change so that the chosen language stays
        // in force after the system supplies a new configuration.
        maybeForceLocale();
    }

    private void maybeForceLocale() {
        // A debug language override takes precedence. Otherwise the forced flag value is used, and
        // with no flag set LocaleUtils decides whether to switch.
        boolean didSetDebugParameter = DebugSettings.maybeSetLanguageOverride(this);
        if (!didSetDebugParameter) {
            if (FORCE_LANGUAGE_FOR_NON_DEBUG_USERS != null) {
                LocaleUtils.switchToLanguage(this, FORCE_LANGUAGE_FOR_NON_DEBUG_USERS.value());
            } else {
                LocaleUtils.maybeForceSwitchLocale(this);
            }
        }
    }

    protected void loadFlagOverrides() {
        CardioTrainerFlagOverrides.loadFlagOverrides();
    }

    public static CardioTrainerApplication getApplication(Context context) {
        // Throws ClassCastException if the application context is not an instance of this class.
        return (CardioTrainerApplication)context.getApplicationContext();
    }

    static CardioTrainerApplication getApplication(Service service) {
        return (CardioTrainerApplication)service.getApplication();
    }

    public void addVisibilityChangedListener(VisibilityChangedListener listener) {
        // Duplicates are skipped using equals. A newly added listener is told the current
        // visibility at once, so it does not have to wait for the next change.
        if (!visibilityChangedListeners.contains(listener)) {
            visibilityChangedListeners.add(listener);
            listener.onVisibilityChanged(isVisible());
        }
    }

    public void removeVisibilityChangedListener(VisibilityChangedListener listener) {
        visibilityChangedListeners.remove(listener);
    }

    private void triggerOnVisibilityChanged(boolean isVisible) {
        Iterator<VisibilityChangedListener> iterator = visibilityChangedListeners.iterator();
        while(iterator.hasNext()) {
            VisibilityChangedListener currentListener = iterator.next();
            currentListener.onVisibilityChanged(isVisible);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void increaseVisibleActivities(Activity activity) {
        visibleActivitiesCount++;

        if (!isVisible) {
            isVisible = true;
            triggerOnVisibilityChanged(isVisible);
            DebugUtils.debugLog(LOG_TAG, "became visible");
        }
    }

    public void decreaseVisibleActivities(Activity activity) {
        visibleActivitiesCount--;

        // Example: showing two activities gives a count of 2 and one notification (true). Hiding
        // one gives 1 and no notification. Hiding the second gives 0 and notifies false.
        if (visibleActivitiesCount == 0 && isVisible) {
            isVisible = false;
            triggerOnVisibilityChanged(isVisible);
            DebugUtils.debugLog(LOG_TAG, "no activities visible");
        }
    }

	@Override
	public void onTerminate() {
		DebugUtils.debugLog(LOG_TAG, "onTerminate");

        mediaButtonController.releaseResources();
		DebugUtils.closeWriter();

		super.onTerminate();
	}

    public interface VisibilityChangedListener extends EventListener {
        public void onVisibilityChanged(boolean isVisible);
    }

}
