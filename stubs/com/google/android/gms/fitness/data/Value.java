// Stand-in for Google Fit's Value (Play services stand-in): one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private float floatValue;

    void setFloat(float value) {
        floatValue = value;
    }

    public float asFloat() {
        return floatValue;
    }
}
