/*
 * Receives fixes from a GPS and a network sensor, keeps the latest raw GPS fix, and fans each fix
 * out to the listeners registered for that fix's provider. Each fix is first delivered unfiltered
 * to listeners that do not require filtering. It then runs through the filter chain and the
 * speed/acceleration filter before reaching listeners that do. Sensor subscription is lazy: this
 * object subscribes to a sensor when the first listener for that provider is added and
 * unsubscribes when the last one leaves.
 */
package com.solveren.android.exerciselogging.tracking.location;

import com.solveren.android.exerciselogging.settings.DebugSettings;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.common.utils.Flag;

import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CurrentLocation implements LocationSensor.OnLocationReceivedListener {
	
	/**
	 * requiresLocationFiltering is asked on every dispatch and selects which of the two deliveries
	 * per fix the listener gets. It should therefore return the same value for the listener's
	 * lifetime.
	 */
	public interface OnLocationChangedListener extends EventListener {
		public void onLocationChanged(CompactLocation location);
		public boolean requiresLocationFiltering();
	}

	/**
	 * Static and shared by all instances. When true, fake GPS data goes through the same filters
	 * as real data.
	 */
	public static Flag<Boolean> FLAG_IS_FILTERING_FAKE_DATA_ENABLED = Flag.setValue(false);	
	
	/**
	 * One queue per provider, and a listener may sit in both. The concurrent queues let listeners
	 * be added or removed while a dispatch is iterating, without ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<OnLocationChangedListener> gpsListeners = new ConcurrentLinkedQueue<OnLocationChangedListener>();
	private ConcurrentLinkedQueue<OnLocationChangedListener> networkListeners = new ConcurrentLinkedQueue<OnLocationChangedListener>();
	 
	private LocationSensor gpsSensor = null;
	private LocationSensor networkSensor = null;
	private UserSettings userSettings;
	private DebugSettings debugSettings;
	
	private CompactLocation lastRawGpsLocation = null; //unfiltered
	/**
	 * Order matters because the first filter that rejects a fix ends processing. Each JitterFilter
	 * is built for one provider.
	 */
	private LocationFilter[] filters = new LocationFilter[] {
		new DynamicThresholdAccuracyFilter(),
		new JitterFilter(CompactLocation.GPS_PROVIDER), 
		new JitterFilter(CompactLocation.NETWORK_PROVIDER),
	};
	/**
	 * Its limits are reset from the user's current exercise type before every fix it processes.
	 */
	private MaxSpeedAndAccelerationFilter locationFilter;
	
	public CurrentLocation( LocationSensor gpsSensor, LocationSensor networkSensor, UserSettings userSettings, DebugSettings debugSettings)
	{
		this.gpsSensor = gpsSensor;
		this.networkSensor = networkSensor;
		this.userSettings = userSettings;	
		this.debugSettings = debugSettings;
		
		//TODO: initialize this elsewhere
		this.locationFilter = new MaxSpeedAndAccelerationFilter(4f, 10f);
	}

	public CompactLocation getLastRawGpsLocation() {
		return lastRawGpsLocation;
	}
	
	@Override
	public void onLocationReceived(CompactLocation receivedLocation) {
		// The raw GPS fix is recorded and delivered unfiltered before any filter runs. Unfiltered
		// listeners therefore see fixes that the filters later drop.
		rememberLastRawGpsLocation(receivedLocation);
		triggerOnLocationChanged(receivedLocation, false);

		CompactLocation processedLocation = receivedLocation;		
		boolean shouldUseFakeGpsData = debugSettings.shouldUseFakeGpsData();
		boolean shouldFilterFakeData = FLAG_IS_FILTERING_FAKE_DATA_ENABLED.value();
		// Real data is always filtered. Fake data is filtered only when the flag is set; otherwise
		// it goes straight to filtered listeners unchanged.
		if (!shouldUseFakeGpsData || shouldFilterFakeData) {

			for ( LocationFilter filter : filters ) {
				boolean keepLocation = filter.isLocationAccuracySufficient(receivedLocation);

				// A rejected fix ends here, so listeners that want filtered data get nothing for
				// it.
				if ( ! keepLocation ) {
					return;
				}
			}
			
			
			// If this filter is disabled, processedLocation stays the received fix that passed the
			// chain.
			if (!debugSettings.isMaxAccelFilterDisabled()) {
				locationFilter.setLimitsForExerciseType(userSettings.getExerciseType());
				processedLocation = locationFilter.filter(receivedLocation);
			}
		}

		triggerOnLocationChanged(processedLocation, true);
	}   
	
	private void rememberLastRawGpsLocation( CompactLocation location )	{
		if ( location.isGpsProvider() ) {
			lastRawGpsLocation = location;	
		} 	
	}

	public void addOnLocationChangedListenerForAllProviders(OnLocationChangedListener listener )	{
		addOnLocationChangedListener(listener, true, true);
	}

	/**
	 * Passing false for a provider adds nothing for it and leaves any existing registration in
	 * place.
	 */
	public void addOnLocationChangedListener(OnLocationChangedListener listener, boolean listenToGps, boolean listenToNetwork ) {
		addListenerForProvider(listener, gpsListeners, gpsSensor, listenToGps );
		addListenerForProvider(listener, networkListeners, networkSensor, listenToNetwork );
	}

	private void addListenerForProvider(OnLocationChangedListener listener,
			ConcurrentLinkedQueue<OnLocationChangedListener> providerSpecificListeners,
			LocationSensor provider, boolean musAddListenerToProvider ) {

		if ( musAddListenerToProvider ) {
			if ( ! providerSpecificListeners.contains(listener)) {
				providerSpecificListeners.add(listener);

				// A size of exactly 1 after adding means this queue was empty, so the sensor is
				// subscribed once per provider. Duplicate adds are caught by the contains check
				// above.
				if (providerSpecificListeners.size() == 1) {    
					provider.addOnLocationReceivedListener(this);
				}
			}
		}
	}

	public void removeOnLocationChangedListener(OnLocationChangedListener listener)	{
		removeListenerForProvider( listener, gpsListeners, gpsSensor );
		removeListenerForProvider( listener, networkListeners, networkSensor );
	}

	private void removeListenerForProvider(OnLocationChangedListener listener,
			ConcurrentLinkedQueue<OnLocationChangedListener> providerSpecificListeners, LocationSensor provider) {

		if ( providerSpecificListeners.contains(listener)) 	{
			providerSpecificListeners.remove(listener);

			// The last listener leaving the queue unsubscribes this object from that sensor.
			if (providerSpecificListeners.isEmpty()) {
				provider.removeOnLocationReceivedListener(this);
			}
		}
	}

	private void triggerOnLocationChanged( CompactLocation location, boolean isFiltered )	{
		// Anything not from the GPS provider goes to the network listeners.
		if ( location.isGpsProvider() ) {
			triggerOnProviderLocationChanged( location, gpsListeners, isFiltered );
		} else {
			triggerOnProviderLocationChanged( location, networkListeners, isFiltered );
		}
	}

	private void triggerOnProviderLocationChanged(CompactLocation location, ConcurrentLinkedQueue<OnLocationChangedListener> providerSpecificListeners, boolean isFiltered) {
		Iterator<OnLocationChangedListener> it = providerSpecificListeners.iterator();
		while (it.hasNext()) {
			OnLocationChangedListener listener = it.next();
			
			// The equality test puts each listener in exactly one of the two passes per fix.
			if (listener.requiresLocationFiltering() == isFiltered) {
				listener.onLocationChanged(location);
			}
		}
	}

}
