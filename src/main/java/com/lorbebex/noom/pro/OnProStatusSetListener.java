package com.lorbebex.noom.pro;

/**
 * Told the pro status once a refresh of it has finished.
 */
public interface OnProStatusSetListener {
    void onProStatusSet(boolean isNoomProUser);
}
