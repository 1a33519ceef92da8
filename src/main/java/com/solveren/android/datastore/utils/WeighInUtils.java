/*
 * Looks up the most recent stored weigh-in, optionally no later than a given date, and returns its
 * weight in kilograms, or an 80 kg default when none exists.
 */
package com.solveren.android.datastore.utils;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.shared.datastore.actions.WeighInAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

public class WeighInUtils {

    private static final float DEFAULT_WEIGHT_IN_KG = 80.0f;

    public static float getLatestUserWeightOrDefault(@Nonnull Context appContext) {
        return getLatestUserWeightOrDefault(appContext, null);
    }

    public static float getLatestUserWeightOrDefault(@Nonnull Context appContext, @Nullable LocalDate maxDate) {
        WeighInAction action = DataStore.getInstance(appContext)
                .actions()
                .queries()
                .getLatestOfTypeForOrPriorToDate(WeighInAction.class, maxDate);
        // A missing weigh-in yields the default, so callers always get a number rather than null.
        return action == null ? DEFAULT_WEIGHT_IN_KG : action.getWeightInKg();
    }

}
