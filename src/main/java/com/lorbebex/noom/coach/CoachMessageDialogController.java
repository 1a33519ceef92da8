/*
 * Decides which full-screen coach dialog, if any, to show, and builds those dialogs.
 * maybeShowDialog gives the day-two welcome-back dialog precedence over the net promoter score
 * dialog. maybeShowJustUpgradedDialog handles the upgrade dialogs; after one is dismissed, it may
 * add welcome-to-pro tasks and asks the activity controller to refresh tasks. Each show condition
 * is a one-shot flag in NoomTrainerSettings that is cleared as soon as it is consumed.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.generation.generator.FourDayRampTaskGenerator;
import com.lorbebex.noom.trainer.notification.NetPromoterScoreDialogController;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class CoachMessageDialogController {

    private final Context context;
    private final NoomTrainerSettings trainerSettings;
    private final NoomCoachActivityController activityController;

    public CoachMessageDialogController(Context context, NoomTrainerSettings trainerSettings, NoomCoachActivityController activityController) {
        this.context = context;
        this.trainerSettings = trainerSettings;
        this.activityController = activityController;
    }

    /**
     * Shows at most one dialog: the day 2 welcome back dialog if applicable, otherwise the
     * net promoter score dialog if applicable to the user.
     */
    public void maybeShowDialog() {
        int daysSinceFirstDayOfTraining = trainerSettings.getDayOfTraining();
        if (!maybeShowDay2Dialog(daysSinceFirstDayOfTraining)) {
            if (!NetPromoterScoreDialogController.showDialogIfApplicableToUser(context)) {
            }
        }
    }

    private boolean maybeShowDay2Dialog(int daysSinceFirstDayOfTraining) {
        // Shows only on training day 2 and only while the flag is set. Clearing the flag before
        // showing makes this a one-time dialog, whatever happens after it appears.
        if (daysSinceFirstDayOfTraining == 2 && trainerSettings.getShouldShowWelcomeBackOnDay2Dialog()) {
            trainerSettings.setShouldShowWelcomeBackOnDay2Dialog(false);
            int bodyTextResId = R.string.welcome_back_text;
            // The not-consecutive text replaces the default when two or more days have passed
            // since the first training day.
            if (!cameBackOnConsecutiveDay()) {
                bodyTextResId = R.string.welcome_back_text_not_consecutive_day;
            }
            FullscreenDialog welcomeBackDialog = getWelcomeBackDay2Dialog(context, bodyTextResId, null);
            welcomeBackDialog.show();
            return true;
        }
        return false;
    }

    /**
     * The button runs the optional dismissListener first and then dismisses the dialog; passing
     * null just dismisses it.
     */
    public static FullscreenDialog getWelcomeBackDay2Dialog(Context context, @StringRes int bodyTextResId, final View.OnClickListener dismissListener) {
        final FullscreenDialog dialog = FullscreenDialog.createFullscreenDialog(context);
        dialog.withHeadline(R.string.welcome_back_title)
            .withText(bodyTextResId)
            .withImage(R.drawable.illustration_day_two)
            .withButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissListener != null) {
                        dismissListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
        return dialog;
    }

    private boolean cameBackOnConsecutiveDay() {
        NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
        long firstDayOfTrainingInMillis = trainerSettings.getFirstDayOfTraining();
        // Counted from the first training day to now: a gap of 0 or 1 days counts as consecutive,
        // and 2 or more does not.
        long daysSinceFirstTrainingDay = DateUtils.getDaysBetween(firstDayOfTrainingInMillis, Calendar.getInstance().getTimeInMillis());
        return daysSinceFirstTrainingDay < 2;
    }

    /**
     * Shows the welcome-to-program or just-turned-pro dialog if the user just upgraded. Once the
     * dialog is dismissed, the tasks are refreshed.
     */
    public void maybeShowJustUpgradedDialog() {
        FullscreenDialog dialog = null;
        boolean addWelcomeToProTasks = false;

        // Program sign-up takes priority over turning pro. If both flags are set, only the sign-up
        // flag is cleared now, which leaves the pro dialog for a later call.
        if (trainerSettings.getJustSignedUpForPrograms()) {
            trainerSettings.setJustSignedUpForPrograms(false);
            dialog = getWelcomeToProgramDialog(context);
        } else if (trainerSettings.getJustTurnedPro()) {
            trainerSettings.setJustTurnedPro(false);
            addWelcomeToProTasks = true;
            dialog = getJustTurnedProDialog(context);
        }

        // Welcome-to-pro tasks are added only once the dialog has been dismissed.
        if (dialog != null) {
            // Copied into a final local so the anonymous listener can read it.
            final boolean addWelcomeToProTasksCopy = addWelcomeToProTasks;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (addWelcomeToProTasksCopy) {
                        FourDayRampTaskGenerator ramp = new FourDayRampTaskGenerator(context);
                        ramp.addWelcomeToProTasks();
                    }
                    // Runs for either dialog: the UI is marked as needing a task refresh, then the
                    // controller updates, after any new tasks have been added.
                    trainerSettings.setTasksUiNeedsRefresh(true);
                    activityController.maybeUpdateTasksAndAnimate();
                }
            });
            dialog.show();
        }
    }

    /**
     * Unlike the day-two dialog, no button listener is attached here.
     */
    public static FullscreenDialog getJustTurnedProDialog(Context context) {
        return FullscreenDialog.createFullscreenDialog(context)
            .withHeadline(R.string.newest_member_welcome)
            .withText(R.string.newest_member_text)
            .withImage(R.drawable.illustration_just_bought_pro);
    }

    public static FullscreenDialog getWelcomeToProgramDialog(Context context) {
        return FullscreenDialog.createFullscreenDialog(context)
            .withHeadline(R.string.welcome_to_program_headline)
            .withText(R.string.welcome_to_program_body)
            .withImage(R.drawable.illustration_welcome_to_program);
    }
}
