/*
 * Marks a food-log intent as opened in learn-about mode, and checks a started activity's extras
 * for that mark.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.content.Intent;
import android.os.Bundle;

public class LearnAboutFoodLoggingUtils {

    private static final String LEARN_ABOUT_FOOD_LOGGING_EXTRA =
            "com.solveren.android.foodlogging.LearnAboutFoodLoggingUtils.LEARN_ABOUT_FOOD_LOGGING_MODE_EXTRA";

    public static boolean isInLearnAboutMode(Bundle activityExtras) {
        // Only the key's presence counts, so any stored value, even false, means the mode is on.
        // Null extras mean the mode is off.
        return activityExtras != null && activityExtras.containsKey(LEARN_ABOUT_FOOD_LOGGING_EXTRA);
    }

    public static void turnOnLearnAboutMode(Intent foodLogIntent) {
        foodLogIntent.putExtra(LEARN_ABOUT_FOOD_LOGGING_EXTRA, true);
    }

}
