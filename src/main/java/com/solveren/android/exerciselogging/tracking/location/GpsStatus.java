/*
 * Reads the platform's private location-service object out of LocationManager by reflection and
 * registers a status listener on it to learn how many satellites are in view. Satellite counts
 * arrive through InternalGpsStatusListener.onSvStatusChanged, which forwards them to
 * updateNumSatellites; only a changed count is stored and passed on to the one registered
 * OnNumSatillitesChangedListener. Callers pair requestUpdates with removeUpdates, and
 * removeUpdates clears the listener's back reference so that late callbacks are dropped.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.location.IGpsStatusListener;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.os.RemoteException;
import android.util.Log;

import com.lorbebex.common.android.utils.DebugUtils;

import java.lang.reflect.Field;

/**
 *  Tracks the number of satellites reported by the internal location manager.
 */
public class GpsStatus  {
    
    /**
     * Last count seen; it stays 0 until the first status callback arrives.
     */
    private int numSatellites = 0;    
    private InternalGpsStatusListener gpsStatusListener;
    private OnNumSatillitesChangedListener numSatellitesChangedListener;
    private ILocationManager internalLocationManager;
    
    public GpsStatus(Context context) {
        // Null when any reflection step fails, which the assertion below reports.
        internalLocationManager = getInternalLocationManager(context);
        DebugUtils.assertTrue(internalLocationManager!=null);
    }

    /**
     * Trying to access the private field mService of android.location.LocationManager by reflection
     */
    private ILocationManager getInternalLocationManager (Context context)
    {
        // Stays null unless every reflection step succeeds; each caught exception is only logged,
        // and the null is returned.
        ILocationManager internalLocationManager = null;
        
        try
        {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                      
            // Looks the field up on the runtime class of the LocationManager instance the context
            // hands back.
            Field privateField =
                      Class.forName (locationManager.getClass ().getName ()).getDeclaredField ("mService");

            // Needed because the field is private; without it get() would throw
            // IllegalAccessException.
            privateField.setAccessible (true);
            internalLocationManager = (ILocationManager)privateField.get (locationManager);
        
        }
        catch (SecurityException e)
        {
            // Unable to access field (mService), so give up
            Log.d("GpsStatus","Exception: " + e.getMessage());
        }
        catch (ClassNotFoundException  e)
        {
            // Class.forName failed, so give up
            Log.d("GpsStatus","Exception: " + e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            // Unable to find the field (mService), so give up
            Log.d("GpsStatus","Exception: " + e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            // Unable to get the field, so give up
            Log.d("GpsStatus","Exception: " + e.getMessage());
        }
        catch (IllegalAccessException  e)
        {
            // Unable to get the field, so give up
            Log.d("GpsStatus","Exception: " + e.getMessage());
        }
        
        return internalLocationManager;
    }
    
    public void setNumSatellitesChangedListener(
            OnNumSatillitesChangedListener numSatellitesChangedListener) {
        this.numSatellitesChangedListener = numSatellitesChangedListener;
        // Fires at once with the current count so a newly set listener does not wait for the next
        // change; set after the count reached 7, it receives 7 immediately.
        triggerNumSatellitesChanged(numSatellites);
    }
    
    public void requestUpdates() {
        try
        {
            // A new listener object is made on each call; removeUpdates relies on this field, so
            // requestUpdates has to run first.
            gpsStatusListener = new InternalGpsStatusListener(this);
            internalLocationManager.addGpsStatusListener(gpsStatusListener);
        }
        catch (RemoteException e)
        {
            DebugUtils.assertError();
        }
    }
    
    public void removeUpdates() {
        try
        {
            DebugUtils.debugLog("GpsStatus", "removeUpdates");
            // Unregister first, then clear the back reference, so a callback already in flight
            // finds null and does nothing.
            internalLocationManager.removeGpsStatusListener(gpsStatusListener);
            gpsStatusListener.releaseResources();
            gpsStatusListener = null;
        }
        catch (RemoteException e)
        {
            DebugUtils.assertError();
        }
    }
    
    public int getNumSatellites() {
        return numSatellites;
    }

    private void updateNumSatellites(int numSatellites) {
        
        // Equal counts are dropped, so the listener sees only changes: with a stored 5, reports of
        // 5, 5, 6 give one call, for 6.
        if (this.numSatellites != numSatellites) {
            this.numSatellites = numSatellites;
            triggerNumSatellitesChanged(numSatellites);
         }
    }

    private void triggerNumSatellitesChanged(int numSatellites) {
        if (numSatellitesChangedListener!=null) 
            numSatellitesChangedListener.onNumSatellitesChanges(numSatellites);
    }
    
    
    public interface OnNumSatillitesChangedListener {
        void onNumSatellitesChanges(int numSatellites); 
    }
     
    /**
     * A binder stub whose callbacks can run on a thread other than the one calling removeUpdates,
     * which is why the back reference is volatile.
     */
    public static class InternalGpsStatusListener extends IGpsStatusListener.Stub {
        
        public volatile GpsStatus gpsStatus;
        
        public InternalGpsStatusListener(GpsStatus gpsStatus) {
            this.gpsStatus = gpsStatus;
        }

        @Override
        public void onFirstFix(int ttff) throws RemoteException {
        }

        @Override
        public void onGpsStarted() throws RemoteException {
        }

        @Override
        public void onGpsStopped() throws RemoteException {
        }

        @Override
        public void onSvStatusChanged(int svCount, int[] prns, float[] snrs,
                float[] elevations, float[] azimuths, int ephemerisMask,
                int almanacMask, int usedInFixMask) throws RemoteException {
            // Copied to a local so the null check and the call use the same value even if
            // releaseResources runs between them.
            GpsStatus status = gpsStatus;
            if (status != null)
                status.updateNumSatellites(svCount);
        }
        
        public void releaseResources() {
            gpsStatus = null;
        }
    }
}
