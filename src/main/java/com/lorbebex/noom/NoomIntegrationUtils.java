package com.lorbebex.noom;

import android.content.Context;

import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.Flag;
import com.lorbebex.noom.pro.OnProStatusSetListener;

/**
 * Pro, platinum and program status of the user, answered by the product's ProFeatureRequester
 * from the current AppConfiguration.
 */
public class NoomIntegrationUtils {

    /**
     * When set, the buy screens sell the structured programs ("get a coach") instead of plain pro.
     */
    public static Flag<Boolean> ENABLE_STRUCTURED_PROGRAMS_BUYFLOW = Flag.setValue(true);

    /**
     * Answers and stores the pro status for one product.
     */
    public interface ProFeatureRequester {
        boolean isPro(Context context);

        boolean isPlatinum(Context context);

        boolean isPaidProgramUser(Context context);

        /**
         * Null when the number of days is not known.
         */
        Integer getNumberOfDaysOfProLeft(Context context);

        void asynchronouslyRefreshProStatus(Context context, boolean forceRefreshNow, boolean refreshIfAlreadyPro,
                                            OnProStatusSetListener onProStatusSetListener);

        void setProAndPlatinum(Context context, boolean isPro, boolean isPlatinum);
    }

    /**
     * Supplies the analytics keys of the product.
     */
    public interface FlurryKeyRequester {
        String getFlurryKey();

        String getDebugFlurryKey();
    }

    private static ProFeatureRequester getProFeatureRequester() {
        return AppConfiguration.get().getProFeatureRequester();
    }

    public static boolean isNoomProUser(Context context) {
        return getProFeatureRequester().isPro(context);
    }

    public static boolean isNoomPlatinumUser(Context context) {
        return getProFeatureRequester().isPlatinum(context);
    }

    public static boolean isStructuredProgramUser(Context context) {
        return getProFeatureRequester().isPaidProgramUser(context);
    }

    /**
     * Pro, platinum and paid program users all count as paid.
     */
    public static boolean isPaidUser(Context context) {
        return isNoomProUser(context) || isNoomPlatinumUser(context) || isStructuredProgramUser(context);
    }

    public static boolean hasAccessToStructuredProgramsBuyflow() {
        return ENABLE_STRUCTURED_PROGRAMS_BUYFLOW.value();
    }

    /**
     * A user can buy a structured program when that buy flow is offered and the user is not in a
     * paid program already.
     */
    public static boolean isApplicableToBuyStructuredProgram(Context context) {
        return hasAccessToStructuredProgramsBuyflow() && !isStructuredProgramUser(context);
    }

    public static void setProAndPlatinum(Context context, boolean isPro, boolean isPlatinum) {
        getProFeatureRequester().setProAndPlatinum(context, isPro, isPlatinum);
    }

    public static void asynchronouslyRefreshNoomProStatus(Context context, boolean forceRefreshNow, boolean refreshIfAlreadyPro,
                                                          OnProStatusSetListener onProStatusSetListener) {
        getProFeatureRequester().asynchronouslyRefreshProStatus(context, forceRefreshNow, refreshIfAlreadyPro, onProStatusSetListener);
    }
}
