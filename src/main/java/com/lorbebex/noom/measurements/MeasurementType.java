package com.lorbebex.noom.measurements;

/**
 * Be sure to add new measurement types to the end.
 */
public enum MeasurementType {
    /**
     * The ordinal is what the Measurements table stores: WAIST is 0 and WEIGHT is 1.
     */
    WAIST,
    WEIGHT
}
