/*
 * Carries a boolean flag through an Intent extra or a fragment's starting arguments, recording
 * that a screen was opened from the trainer. getIntentForActivityThatReturnsToTrainer builds the
 * launch intent and sets the flag. The opened screen later calls one of the go-back methods, which
 * read the flag and, if it is set, start the coach home screen. The clear methods remove the flag
 * so that it stops triggering that return.
 */
package com.lorbebex.noom.trainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.LaunchUtils;

public class NoomCoachFlowUtils {

    /**
     * The stored key is "RETURN_DIRECTLY", not the constant's name, so any code reading the extra
     * directly must use this constant.
     */
    public static final String SHOULD_RETURN_TO_TRAINER_EXTRA = "RETURN_DIRECTLY";

    public static Intent getIntentForActivityThatReturnsToTrainer(Context context, Class<?> newActivityClass) {
        Intent intent = LaunchUtils.createIntentToLaunchActivityToTopWithoutDestroyingStackHistory(context, newActivityClass);
        markIntentShouldReturnToTrainer(intent);
        return intent;
    }

    public static void markIntentShouldReturnToTrainer(Intent intent) {
        intent.putExtra(SHOULD_RETURN_TO_TRAINER_EXTRA, true);
    }

    public static boolean shouldReturnToTrainer(Bundle startingArgs) {
        // A null bundle, or one without the key, counts as false.
        return startingArgs != null && startingArgs.getBoolean(SHOULD_RETURN_TO_TRAINER_EXTRA, false);
    }

    /**
     * The caller must pass a non-null bundle; unlike the Intent overload, this one has no null
     * check.
     */
    public static void clearReturnToTrainerFlag(Bundle startingArgs) {
        startingArgs.remove(SHOULD_RETURN_TO_TRAINER_EXTRA);
    }

    public static void clearReturnToTrainerFlag(Intent startingIntent) {
        // When the intent or its extras are null there is nothing to remove, so the call does
        // nothing.
        if ((startingIntent != null) && (startingIntent.getExtras() != null)) {
            startingIntent.removeExtra(SHOULD_RETURN_TO_TRAINER_EXTRA);
        }
    }

    /**
     * This does not finish the activity. The return value tells the caller whether the coach was
     * launched, so it can skip its own navigation.
     */
    public static boolean goBackToTrainerIfWeCameFromTheTrainer(Activity activity) {
        boolean shouldReturnToTrainer = NoomCoachFlowUtils.shouldReturnToTrainer(activity.getIntent().getExtras());
        if (shouldReturnToTrainer) {
            Intent launchIntent = HomeActivityLauncher.getIntentToLaunchCoach(activity.getApplicationContext(), true);
            activity.startActivity(launchIntent);
        }
        return shouldReturnToTrainer;
    }

    public static boolean goBackToTrainerIfWeCameFromTheTrainer(FragmentContext fragmentContext) {
        boolean shouldReturnToTrainer = NoomCoachFlowUtils.shouldReturnToTrainer(fragmentContext.getStartingArguments());
        if (shouldReturnToTrainer) {
            Intent launchIntent = HomeActivityLauncher.getIntentToLaunchCoach(fragmentContext, true);
            fragmentContext.startActivity(launchIntent);
        }
        return shouldReturnToTrainer;
    }

    /**
     * finish() runs before the flag check, and the coach launches only when the flag is set; the
     * return value reports whether it did.
     */
    public static boolean finishAndGoBackToTrainerIfWeCameFromTheTrainer(FragmentContext fragmentContext) {
        fragmentContext.finish();
        return goBackToTrainerIfWeCameFromTheTrainer(fragmentContext);
    }
}
