package com.solveren.android.exerciselogging.stats;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;

/**
 * An object that can be passed a number of CompactLocation objects,
 * and return properties of the track represented by those points that
 * are not captured by a traditional SpeedCalculator. These properties
 * include: 
 * <li> Current altitude.
 * <li> Climb (an estimate, based on measured altitude differences between GPS fixes
 * that are larger than 2 times the accuracy of the newer fix).
 */
public class ClimbCalculator {

    /*
     * Holds the currently known altitude on the track, or Double.NaN if no altitude was measured.
     */
    protected /* for test*/ double currentAltitude = Double.NaN;

    /*
     * Holds the total climb along this groups track (see getClimb for more details)
     */
    private double totalClimb = 0;

    /**
     * Initialize a ClimbCalculator object.
     */
    public ClimbCalculator() {
    }

    /**
     * Resets this object to its just-created state. (Similar to the state after the {@link #ClimbCalculator()}
     * constructor is called).
     */
    public void reset() {
        // The averaging state is cleared too, so the next 20 fixes are averaged again before any
        // climb counts.
        currentAltitude = Double.NaN;
        totalClimb = 0;

        numberOfMeasurementsSoFar = 0;
        sumOfAltitudesSoFar = 0;
    }

    /**
     * @return Returns the currently known altitude on the track, or Double.NaN if no altitude was measured.
     */
    public double getCurrentAltitude() {
        return currentAltitude;
    }

    /**
     * @return Returns the total climb along the track. The climb is calculated based on measured altitude changes between
     * GPS fixes (altitude changes that are not contributing to the total climb stats:
     * <li> Smaller changes which are not more than 2 times the accuracy of the newer point.
     * <li> Decreases in altitude.
     */

    public double getClimb() {
        return totalClimb;
    }

    /*
     * Minimal number of altitude measurements we want to collect before we decide
     * on the current altitude from their average.
     */
    final int MINIMUM_MEASUREMENTS_BEFORE_DECIDING_ALTITUDE = 20;

    /*
     * Number of altitude measurements we already collected.
     */
    private int numberOfMeasurementsSoFar = 0;

    /*
     * The sum of all altitude measurements we already collected. Used to calculate a running-average of
     * the measured altitude.
     */
    private double sumOfAltitudesSoFar = 0;

    /*
     * Updates the running-average measured altitude, and returns it if we collected enough measurements
     * or NaN otherwise.
     */
    protected double updateAverageAltitude(CompactLocation location) {
        // Every fix is summed, including the ones that return NaN, so the first decided altitude
        // is the mean of all 20.
        numberOfMeasurementsSoFar++;
        sumOfAltitudesSoFar += location.getAltitude();

        if (numberOfMeasurementsSoFar < MINIMUM_MEASUREMENTS_BEFORE_DECIDING_ALTITUDE) {
            return Double.NaN;
        }

        return sumOfAltitudesSoFar / numberOfMeasurementsSoFar;
    }

    /**
     * @param location CompactLocation to added to list, updates the climb if necessary
     */
    public void addLocation(CompactLocation location) {
        // While the altitude is undecided, fixes only feed the average, and no climb is counted
        // from them.
        if (Double.isNaN(currentAltitude)) {
            // Average the first measurements until there are enough of them to decide the altitude.
            currentAltitude = updateAverageAltitude(location);
        } else {
            double altitudeDelta = location.getAltitude() - currentAltitude;
            // The change must exceed twice the fix's accuracy. Example: at 100 m with accuracy 5,
            // a fix at 112 adds 12 to the climb and moves the altitude to 112. A fix at 108 is
            // ignored, and the altitude stays 100.
            if (Math.abs(altitudeDelta) > 2 * location.getAccuracy()) {
                // We moved more than 2 times the known accuracy of the measurement - so we actually did go up or down.
                if (altitudeDelta > 0) {
                    totalClimb += altitudeDelta;
                }
                // A large drop moves the stored altitude down without reducing the total climb.
                currentAltitude = location.getAltitude();
            }
        }
    }

}
