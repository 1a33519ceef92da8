/*
 * Builds intents that bring HomeActivity to the top on a given drawer section, passing the
 * LaunchTag name in the extra that HomeActivity reads after resuming. Every public getter
 * delegates to createIntentWithTabExtra. The weight graph and coach message getters always clear
 * the back stack.
 */
package com.solveren.wlc.ui;

import android.content.Context;
import android.content.Intent;

import com.lorbebex.common.android.utils.LaunchUtils;

import java.util.Calendar;

public class HomeActivityLauncher {
    public static Intent getIntentToLaunchCoach(Context appContext, boolean clearBackStack) {
        return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.COACH, clearBackStack);
    }

    public static Intent getIntentToLaunchCoachForDate(Context appContext, boolean clearBackStack, Calendar date) {
        Intent intent = getIntentToLaunchCoach(appContext, clearBackStack);
        // The date travels as epoch milliseconds under "EXTRA_CURRENT_DATE".
        intent.putExtra("EXTRA_CURRENT_DATE", date.getTimeInMillis());
        return intent;
    }

    public static Intent getIntentToLaunchHistory(Context appContext, boolean clearBackStack) {
        return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.HISTORY, clearBackStack);
    }

    public static Intent getIntentToLaunchGroups(Context appContext, boolean clearBackStack) {
        return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.GROUPS, clearBackStack);
    }

    public static Intent getIntentToLaunchRecipes(Context appContext, boolean clearBackStack) {
        return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.RECIPES, clearBackStack);
    }

    public static Intent getIntentToLaunchHelp(Context appContext, boolean clearBackStack) {
        return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.HELP, clearBackStack);
    }

    public static Intent getIntentToLaunchWeightGraph(Context appContext) {
        return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.WEIGHT_GRAPH, true);
    }

	public static Intent getIntentToLaunchCoachMessage(Context appContext)
	{
		return createIntentWithTabExtra(appContext, NavDrawer.LaunchTag.COACH_MESSAGING, true);
	}

    private static Intent createIntentWithTabExtra(Context appContext, NavDrawer.LaunchTag launchTag, boolean clearBackStack) {
	    Intent intent;
	    // clearBackStack picks which LaunchUtils helper builds the base intent.
	    if(clearBackStack) {
				intent = LaunchUtils.createIntentToLaunchActivityToTop(appContext, HomeActivity.class);
	    } else {
				intent = LaunchUtils.createIntentToLaunchActivityToTopWithoutDestroyingStackHistory(appContext, HomeActivity.class);
	    }
        // setFlags replaces any flags the helper set, so both branches end with exactly CLEAR_TOP
        // and SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The enum name is stored, for example "RECIPES", so HomeActivity can map it back to a
        // LaunchTag.
        intent.putExtra(HomeActivity.INTENT_EXTRA_ACTIVE_NOOM_TAB, launchTag.name());

        return intent;
    }

    public static void addExtraToReturnToTrainer(Intent intent) {
        // Adds a boolean extra to the caller's intent; nothing in this class reads it.
        intent.putExtra("RETURN_DIRECTLY", true);
    }
}
