/*
 * Gives fixed answers for a setup where every user counts as Pro: never platinum or a paid-program
 * user, with unlimited days left. A refresh makes no network call and only reports Pro to the
 * listener, and setProAndPlatinum ignores what it is given.
 */
package com.lorbebex.noom.pro;

import android.content.Context;

import com.lorbebex.noom.NoomIntegrationUtils;

public class HealthProFeatureRequester implements NoomIntegrationUtils.ProFeatureRequester {
    
    @Override
    public boolean isPro(Context context) {
        return true;
    }

    @Override
    public boolean isPlatinum(Context context) {
        return false;
    }

    @Override
    public boolean isPaidProgramUser(Context context) {
        return false;
    }

    @Override
    public Integer getNumberOfDaysOfProLeft(Context context) {
        return Integer.MAX_VALUE;
    }
    
    @Override
    public void asynchronouslyRefreshProStatus(Context context, boolean forceRefreshNow, boolean refreshIfAlreadyPro, OnProStatusSetListener onProStatusSetListener) {
        if (onProStatusSetListener != null) {
            onProStatusSetListener.onProStatusSet(isPro(context));
        }
    }

    @Override
    public void setProAndPlatinum(Context context, boolean isPro, boolean isPlatinum) {
    }
}
