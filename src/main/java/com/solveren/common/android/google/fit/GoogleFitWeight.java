/*
 * A Google Fit data point whose float value is read from its weight field; equality, hashing and
 * formatting come from the parent.
 */
package com.solveren.common.android.google.fit;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Field;

public class GoogleFitWeight extends GoogleFitFloatDataPoint
{
    public GoogleFitWeight(DataPoint dataPoint)
    {
        super(dataPoint, dataPoint.getValue(Field.FIELD_WEIGHT).asFloat());
    }
}
