/*
 * Static helpers for location handling: a table of accuracy thresholds and the mapping of
 * accuracies to levels, an accuracy check against a tolerance radius that is either set directly
 * or by a dynamic filter depending on a flag, choosing the newer last-known fix of the GPS and
 * network providers, E6 coordinate conversion, freshness checks against the update interval, and a
 * converter between meters and the user's displayed unit. The tolerance radius is the one piece of
 * shared mutable state, written by the two setters and read by isLocationAccuracySufficient.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

public class LocationUtils {
    public enum AccuracyLevelNames
    {
        NO_FILTER_AT_ALL,
        POOR_FILTER,
        FAIR_FILTER,
        GOOD_FILTER,
        EXACT_FILTER
    }
    
    public static final long AGE_LIMIT_OF_LAST_KNOWN_LOCATION = -1;
    
    public static int MIN_ACCURACY_TOLERANCE_RADIUS_IN_METERS = 0;
    public static int MAX_ACCURACY_TOLERANCE_RADIUS_IN_METERS = 9999; // basically no filter
    public static int DEFAULT_ACCURACY_TOLERANCE_RADIUS_IN_METERS = 70;
    
    /**
     * Read by isLocationAccuracySufficient; which setter may change it depends on the dynamic
     * filter flag.
     */
    private static double maxAccuracyToleranceRadius = 25; // meters (if location accuracy is worse than radius, location is discarded)
  
    /**
     * Both constants feed the freshness window in isValidLocation.
     */
    final static int MIN_TIME_UNTIL_GPS_DROPS = 4000; // ms without an update before GPS accuracy is considered poor
    final static int TIME_FACTOR_UNTIL_GPS_DROPS = 2; // Factor to use with timeBetweenLocationUpdates
    
    /* Level   Desired Accuracy
     * No      N/A
     * Poor    2000m
     * Fair    130m
     * Good    50m
     * Exact   15m
     */
    final public static float[] ACCURRACY_LEVEL= new float[] { 9999f, 2000f, 130f, 50f, 15f, 0f};
   
   /**
    * FEET when the user displays imperial units, METER otherwise.
    */
   public static DistanceConversionUtils.UnitType getUserDisplayedUnitType(UserSettings userSettings)
   {
       boolean isDisplayingImperialUnits = userSettings.isDisplayingImperialUnits();
       DistanceConversionUtils.UnitType userUnits = isDisplayingImperialUnits ? DistanceConversionUtils.UnitType.FEET : DistanceConversionUtils.UnitType.METER;
       return userUnits;
   }

   public static boolean isLocationAccuracySufficient(CompactLocation location)
   {
       // With the dynamic filter off, a fix passes only if its accuracy is within the radius; with
       // radius 25, an accuracy of 30 fails and 25 passes.
       if (!DynamicThresholdAccuracyFilter.FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED.value())
       {
           return location.getAccuracy() <= maxAccuracyToleranceRadius;
       }
       else
       {
           // when using Dynamic Threshold Filter, the radius value determined by that module is used as threshold.
           // This is not the place to filter the location!
           return true;  
       }
   }
   

   /**
    * if this value is not important, you can pass "null" for the location manager
    */
   public static CompactLocation getLastKnownLocation(Context context, android.location.LocationManager locationManager) 
   {
       // A null manager is replaced by the system location service taken from the context.
       if (locationManager == null)
           locationManager = (android.location.LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
           
       Location gpsLocation     = getLastKnownLocationIfProviderSupported(locationManager, LocationManager.GPS_PROVIDER);
       Location networkLocation = getLastKnownLocationIfProviderSupported(locationManager, LocationManager.NETWORK_PROVIDER);
       
       // Takes whichever fix exists, or the newer of the two; on equal times the strict comparison
       // keeps the GPS fix.
       Location lastKnownLocation = gpsLocation == null ? networkLocation : 
                                    networkLocation == null ? gpsLocation : 
                                    networkLocation.getTime() > gpsLocation.getTime() ? networkLocation : gpsLocation;

       CompactLocation result = null;
       // isLastKnownLocationValid accepts every location, so the result is null only when neither
       // provider has a fix.
       if (lastKnownLocation != null && isLastKnownLocationValid(lastKnownLocation))
       {
           result = new CompactLocation(lastKnownLocation);
       }
       else
       {
           DebugUtils.debugLog("LocationUtils", "No lastknownLocation available");
       }

       return result;
   }

   public static Location getLastKnownLocationIfProviderSupported(android.location.LocationManager locationManager, String provider)
   {
       // Checks provider support first so getLastKnownLocation is only called for providers the
       // device has; otherwise null is returned.
       return !isProviderSupported(locationManager, provider) ? null : locationManager.getLastKnownLocation(provider);
   }

   public static boolean isProviderSupported(LocationManager locationManager, String provider)
   {
       // LocationManager.getProvider returns null for a provider name the device does not offer.
       return locationManager.getProvider(provider) != null;
   }

   public static void requestLocationUpdatesIfProviderSupported(android.location.LocationManager locationManager, String provider, long minTime, float minDistance, LocationListener listener)
    {
        // Unsupported providers are skipped silently; the listener receives no updates and no
        // error is raised.
        if(isProviderSupported(locationManager, provider))
        {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }


   /**
    * Determines whether the given location is valid or not
    */
   private static boolean isLastKnownLocationValid(Location lastknownLocation)
   {
       return true;
   }
   
   /**
    * Returns the age of the location. Uses time since epoch from Location.
    */
   private static long getAgeOfLocation(Location fix)
   {
       return System.currentTimeMillis() - fix.getTime(); 
   }

   public static int convertToE6(double d)
   {
       // The cast truncates toward zero: 1.2345678 becomes 1234567.8 and then 1234567, and
       // -0.0000015 becomes -1.
       double coord = d * 1E6;
       return (int)coord;
   }
   
   public static double convertFromE6(int i)
   {
       // Inverse scaling only; fractions lost by the truncation in convertToE6 are not recovered.
       return i * 1E-6;
   }

   public static double getMaxLocationAccuracyToleranceRadius() 
   {
       return maxAccuracyToleranceRadius;
   }

   public static void setMaxLocationAccuracyToleranceRadius(double maxLocationAccuracyToleranceRadius)
   {
       // Ignored while the dynamic filter is enabled, so the fixed radius and the dynamic radius
       // never both write the field under one flag state.
       if (!DynamicThresholdAccuracyFilter.FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED.value())
       {
            LocationUtils.maxAccuracyToleranceRadius = maxLocationAccuracyToleranceRadius;
       }
   }

   public static void setDynamicLocationAccuracyToleranceRadius(double currentLocationAccuracyToleranceRadius)
   {
       if(DynamicThresholdAccuracyFilter.FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED.value())
       {
           LocationUtils.maxAccuracyToleranceRadius = currentLocationAccuracyToleranceRadius;
       }
   }
   
   /**
    * Negative accuracy returns the last index, 5. Otherwise the loop keeps the highest index whose
    * threshold is still above the accuracy: 100 passes 9999, 2000 and 130 but not 50, giving 2; 10
    * and 0 give 4; 9999 or more gives 0.
    */
   public static int findLevelFromAccuracy(float accuracy)
   {
       DebugUtils.assertTrue(accuracy >= 0);
       if (accuracy < 0)
       {
           return ACCURRACY_LEVEL.length - 1;
       }
       
       int level = 0;
       for (int i = 0; i < ACCURRACY_LEVEL.length; i++)
       {
           if (accuracy < ACCURRACY_LEVEL[i])
           {
               level = i;
           }
       }
       return level;
   }

   /**
    * Places accuracy within its level's span: level 2 with accuracy 100 gives (100 - 130) / (50 -
    * 130) = 0.375. The next threshold must exist, so level must be 0 to 4; a negative level
    * returns 0.
    */
   public static float findPercentageOfLevel(int level, float accuracy)
   {
       float percentage = 0f;
       if (level >= 0)
       {
           float bottom = ACCURRACY_LEVEL[level];
           float top = ACCURRACY_LEVEL[level + 1];
           percentage = (accuracy - bottom) / (top - bottom);
       }
       return percentage;
   }
   
   /**
    * Converts between meters and the displayed unit, which defaults to METER until set.
    */
   public static class DisplayedUnitsConverter
   {
       private DistanceConversionUtils.UnitType displayedUnit = DistanceConversionUtils.UnitType.METER;
       
       public void setDisplayedUnit(DistanceConversionUtils.UnitType unit) 
       {
           displayedUnit = unit;
       }
       
       public DistanceConversionUtils.UnitType getDisplayedUnit()
       {
           return displayedUnit;
       }
       
       double convertToInternalUnits(int value)
       {
           return DistanceConversionUtils.convertToMeters(value, displayedUnit);
       }
       
       int convertToUserDisplayedUnits(double value)
       {
           // Rounds to the nearest whole displayed unit.
           return (int)Math.round(DistanceConversionUtils.convertFromMeters(value, displayedUnit));
       }
   }
   /**
    * True at or under the good threshold, 50 m.
    */
   public static boolean isGoodGpsAccuracy ( CompactLocation location ) {
       return ( location.getAccuracy( ) <= ACCURRACY_LEVEL[AccuracyLevelNames.GOOD_FILTER.ordinal( )] );
   }
    
    /**
     * A fix is fresh when younger than the larger of 4000 ms and twice the update interval: an
     * interval of 1000 gives 4000 ms, and 3000 gives 6000 ms. Its age is wall-clock time minus the
     * fix time, and null is never valid.
     */
    public static boolean isValidLocation(CompactLocation location, UserSettings userSettings)
    {
        boolean isValidLocation = false;
        if (location != null)
        {
            long nowMillis = System.currentTimeMillis( );
            // if no GPS update is received for the supported time frame we shall consider GPS accuracy as poor
            int unavailableTimeUntilGpsAccuracyDrops = Math.max(MIN_TIME_UNTIL_GPS_DROPS, 
                    userSettings.getTimeBetweenLocationUpdatesInMilliSeconds()*TIME_FACTOR_UNTIL_GPS_DROPS);
            long locationTimeStamp = location.getTime( );
            long deltaTime = nowMillis - locationTimeStamp;
            if ( deltaTime < unavailableTimeUntilGpsAccuracyDrops )
            {
                    isValidLocation = true;  
            } 
        }
        return(isValidLocation);
    }
    
    /**
     * A stale or null fix reports the poor threshold, 2000 m, instead of its own accuracy.
     */
    public static float getAccuracyFromLocation(CompactLocation location, UserSettings userSettings)
    {
        
        if (isValidLocation(location, userSettings))
        {
            return location.getAccuracy();
        } else
        {
            return ACCURRACY_LEVEL[AccuracyLevelNames.POOR_FILTER.ordinal()];
        } 
    }

}
