/*
 * Builds and wires the location-tracking components: a GPS and a network LocationSensor, each
 * backed by a fake or a platform location source as the debug settings choose, plus a GPS
 * configurator that listens to preference changes, a pedometer started through a screen-off
 * notifier, and the CurrentLocation and LocationStatus objects that read both sensors. Instances
 * come from the static factory, which runs init before handing the manager out, so the getters
 * return the objects init built. releaseResources undoes what init registered and started, so it
 * must only follow a completed init.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.settings.DebugSettings;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.GpsConfigurator;
import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;
import com.lorbebex.CardioTrainer.pedometer.ScreenOffNotifier;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class LocationSensorManager {
    private LocationManager locationManager = null;
    
    protected LocationSensor gpsSensor = null;
    protected LocationSensor networkSensor = null;
    protected CurrentLocation currentLocation = null;
    protected GpsConfigurator gpsConfigurator = null;
    protected Pedometer pedometer;
    protected LocationStatus locationStatus;
    private ScreenOffNotifier screenOffNotifier;
    
    private DebugSettings debugSettings;

    private SharedPreferences gpsConfiguratorPrefs;

    private LocationSource gpsLocationSource;

    private LocationSource networkLocationSource;

    /**
     * Protected so callers go through the factory (or a subclass), which guarantees init has
     * filled every field before any getter is used.
     */
    protected LocationSensorManager() {};
    
    public static LocationSensorManager createLocationSensorManager(Context appContext) {
        LocationSensorManager sensorManager = new LocationSensorManager();
        sensorManager.init(appContext);
        return sensorManager;
    }

    public LocationSensor getGpsSensor() {
        return gpsSensor;
    }
    
    public LocationSensor getNetworkSensor() {
        return networkSensor;
    }
    
    public Pedometer getPedometer()
    {
        return pedometer;
    }
    
    public CurrentLocation getCurrentLocation() {
        return currentLocation;
    }
    
    public LocationStatus getLocationStatus() {
        return locationStatus;
    }
    
    /**
     * Order matters: locationManager must be set before createLocationSource, which hands it to
     * DefaultLocationSource; gpsSensor must exist before its configurator; and both sensors must
     * exist before CurrentLocation and LocationStatus, which hold them.
     */
    protected void init(Context appContext) {
        
        debugSettings = new DebugSettings(appContext);
        
        locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);

        // The same interval is passed to both the GPS and the network sensor.
        int timeBetweenGPSUpdates = getTimeBetweenGPSUpdates(appContext);
        
        // The third argument selects the fake source when the debug setting asks for fake GPS
        // data.
        gpsLocationSource = createLocationSource(appContext, true, debugSettings.shouldUseFakeGpsData());
        gpsSensor = new LocationSensor(gpsLocationSource, true, timeBetweenGPSUpdates);
        gpsConfigurator = createGpsConfigurator(appContext, gpsSensor);
        
        networkLocationSource = createLocationSource(appContext, false, debugSettings.shouldUseFakeNetworkData());
        networkSensor = new LocationSensor(networkLocationSource, false, timeBetweenGPSUpdates);
        
        pedometer = Pedometer.create(appContext, new AdaptiveThresholdPedometer());
        // The notifier is started with the pedometer here and stopped again in releaseResources.
        screenOffNotifier = new ScreenOffNotifier(appContext);
        screenOffNotifier.start(pedometer);
        
        currentLocation = new CurrentLocation(gpsSensor, networkSensor, new UserSettings(appContext), debugSettings);
        locationStatus = new LocationStatus(gpsSensor, networkSensor);
    }
    
    /**
     * Valid only after init. Releases both sources, stops the notifier started in init and
     * unregisters the GPS configurator from preference changes.
     */
    public void releaseResources() {
        gpsLocationSource.releaseResources();
        networkLocationSource.releaseResources();
        
        screenOffNotifier.stopAndReleaseResources();
        
        // Uses the same preferences object the listener was registered on in
        // createGpsConfigurator.
        gpsConfiguratorPrefs.unregisterOnSharedPreferenceChangeListener(gpsConfigurator);
    }

    /**
     * The interval is stored as a string preference; a missing key yields "0", and a non-numeric
     * value makes parseInt throw NumberFormatException, which propagates out of init.
     */
    private int getTimeBetweenGPSUpdates(Context context) {
        SharedPreferences userPrefs = ApplicationPreferences.getApplicationPrefs(context);
        
        String timeStr = userPrefs.getString(context.getString(R.string.key_time_between_location_updates_millisecs), "0");
        int timeBetweenGPSUpdates = Integer.parseInt(timeStr);
        return timeBetweenGPSUpdates;
    }
    
    /**
     * Registers the configurator for preference changes and keeps the preferences reference so
     * releaseResources can unregister the same listener from the same object.
     */
    private GpsConfigurator createGpsConfigurator(Context context, LocationSensor gpsSensor) {
        GpsConfigurator gpsConfigurator = new GpsConfigurator(context, gpsSensor);
        SharedPreferences userPrefs = ApplicationPreferences.getApplicationPrefs(context);
        userPrefs.registerOnSharedPreferenceChangeListener(gpsConfigurator);
        gpsConfiguratorPrefs = userPrefs;
        return gpsConfigurator;
    }
    
    /**
     * Only the fake source receives isGps; the platform-backed source wraps locationManager, which
     * init must already have set.
     */
    private LocationSource createLocationSource(Context appContext, boolean isGps, boolean useFakeData)
    {
        LocationSource locationSource;
        if(useFakeData)
        {
            locationSource = new FakeLocationManager(appContext, isGps, 1000);
        }
        else
        {
            locationSource = new DefaultLocationSource(locationManager);
        }
        
        return locationSource;
    }
}
