/*
 * Lists the full-screen dialogs and screens opened from the main debug menu's full-screen entry,
 * and shows each one when its entry is tapped. The section title reuses that same entry's string,
 * and each title id is also the key matched in handleItemClick. Some dialogs are built by static
 * controller factories and shown directly, while the others are separate activities started with a
 * plain intent.
 */
package com.solveren.wlc.ui.debug;

import android.content.Intent;

import com.solveren.android.foodlogging.LogCustomFoodActivity;
import com.solveren.wlc.signup.ReloginDialogController;
import com.solveren.wlc.ui.measurements.WeighInFeedbackActivity;
import com.solveren.wlc.upsell.PostFoodLoggingUpsellActivity;
import com.lorbebex.noom.coach.CoachMessageDialogController;
import com.lorbebex.noom.google.fit.ConnectToGoogleFitActivity;
import com.lorbebex.noom.shealth.ConnectToSamsungHealthActivity;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenDialogDebugFragment extends AbstractDebugFragment {

    @Override
    protected List<DebugAdapter.DebugItem> getDebugItems() {
        // Every id here needs a matching branch in handleItemClick; for an id without one,
        // handleItemClick returns false.
        int[] dialog_title_res_ids = {
                R.string.debug_dialog_newest_pro_member,
                R.string.debug_dialog_welcome_to_program,
                R.string.debug_dialog_second_day_welcome,
                R.string.debug_dialog_second_day_welcome_2,
                R.string.debug_dialog_weight_goal_reached,
                R.string.debug_dialog_post_food_logging,
                R.string.debug_dialog_show_relogin,
                R.string.debug_dialog_custom_food_thank_you,
                R.string.debug_dialog_connect_gfit,
                R.string.debug_dialog_connect_shealth
        };

        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<>();
        addItemsFromTitleResIds(items, R.string.debug_dialog_full_screen_dialogs, dialog_title_res_ids);

        return items;
    }

    @Override
    protected boolean handleItemClick(int titleResId) {
        if (titleResId == R.string.debug_dialog_newest_pro_member) {
            CoachMessageDialogController.getJustTurnedProDialog(context).show();
        }
        else if (titleResId == R.string.debug_dialog_welcome_to_program) {
            CoachMessageDialogController.getWelcomeToProgramDialog(context).show();
        }
        else if (titleResId ==R.string.debug_dialog_second_day_welcome) {
            // Both second-day entries build the same dialog and differ only in the text resource,
            // either the plain welcome-back text or the not-consecutive-day variant. The third
            // argument is null in both.
            CoachMessageDialogController.getWelcomeBackDay2Dialog(
                    context, R.string.welcome_back_text, null).show();
        }
        else if (titleResId ==R.string.debug_dialog_second_day_welcome_2) {
            CoachMessageDialogController.getWelcomeBackDay2Dialog(
                    context, R.string.welcome_back_text_not_consecutive_day, null).show();
        }
        else if (titleResId == R.string.debug_dialog_weight_goal_reached) {
            WeighInFeedbackActivity.showCongratulationsDialog(context);
        }
        else if (titleResId == R.string.debug_dialog_post_food_logging) {
            Intent intent = new Intent(context, PostFoodLoggingUpsellActivity.class);
            context.startActivity(intent);
        }
        else if (titleResId == R.string.debug_dialog_show_relogin) {
           // As in the second-day dialogs, the second argument is null here and for the thank-you
           // dialog below.
           new ReloginDialogController(context, null).show();
        }
        else if (titleResId == R.string.debug_dialog_custom_food_thank_you) {
            LogCustomFoodActivity.showThankYouDialog(context, null);
        }
        else if (titleResId == R.string.debug_dialog_connect_gfit) {
            // The two connection entries start their activities directly, with no extras.
            context.startActivity(new Intent(context, ConnectToGoogleFitActivity.class));
        }
        else if (titleResId == R.string.debug_dialog_connect_shealth) {
            context.startActivity(new Intent(context, ConnectToSamsungHealthActivity.class));
        }
        else {
            // Returning false tells the caller that this fragment did not handle the id.
            return false;
        }
        return true;
    }
}
