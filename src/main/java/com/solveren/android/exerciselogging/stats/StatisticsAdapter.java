package com.solveren.android.exerciselogging.stats;

/**
 * Adpater interface for controllers whose view needs to show the following
 * exercise statistics.
 * Used to display statistics is stats Table, fullscreen view, etc. by using the same widgets.
 */

public interface StatisticsAdapter {
    /**
     * SpeedCalculator and ClimbCalculator compute doubles and use NaN when unknown. Narrowing NaN
     * to float keeps it NaN.
     */
    public float getCurrentSpeed();
    public float getAvgSpeed();
    public float getMinSpeed();
    public float getMaxSpeed();
    public float getClimb();
    public float getCalories();
    public float getCurrentAltitude();
}
