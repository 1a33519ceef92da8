/*
 * Shows a dialog offering notification settings when a notification opens an activity.
 * Notification builders tag their launch intent with addForwardingExtras. When a non-launch
 * activity resumes with that tag, onActivityResumed saves the type and the activity in fields,
 * calls showDialog and removes the tag. showDialog shows the dialog only if the user has not seen
 * it yet. onClick later reads the same two fields to pick a settings screen and log the choice, so
 * it relies on an earlier handled resume.
 */
package com.lorbebex.noom.trainer.notification;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.NoomLaunchActivity;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noomserver.shared.LoggingPriority;
import com.lorbebex.resources.R;

public class NotificationSettingsHelper implements Application.ActivityLifecycleCallbacks, DialogInterface.OnClickListener
{
    /**
     * Key for the NotificationType extra: written by addForwardingExtras, read and then removed by
     * onActivityResumed.
     */
    public static final String NOTIFICATION_TYPE_EXTRA = "NOTIFICATION_TYPE_EXTRA";

    /**
     * Overwritten on every resume that carries the extra, so showDialog and onClick always see the
     * most recently handled notification.
     */
    private NotificationType notificationType;
    /**
     * The resumed activity: used to build the dialog and to start the settings screen from
     * onClick. It is kept until the next handled resume.
     */
    private Context context;
    private SimpleDialog dialog;

    /**
     * A negative press opens a preference screen and is logged as "gotosettings". Any other button
     * is logged as "ok". MEAL opens the food-logging preferences, while TASK and NEW_CONTENT open
     * the general notification preferences.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String whichButton ="ok";
        if(which == DialogInterface.BUTTON_NEGATIVE)
        {
            if(notificationType == NotificationType.MEAL)
            {
                context.startActivity(
                        BasePreferenceFragment.getIntent(
                                context,
                                R.string.preference_filename_food,
                                R.string.preferences_title_food_logging));
            }
            else
            {
                context.startActivity(
                        BasePreferenceFragment.getIntent(
                                context,
                                R.string.preference_filename_notifications,
                                R.string.preferences_title_notifications));
            }

            whichButton = "gotosettings";
        }
        // Dismisses through the listener's dialog parameter, which hides the field of the same
        // name.
        dialog.dismiss();
        CoachBaseApi.eventTracker("notification_settings_dialog_click", notificationType.toString())
                .withInfo("button=" + whichButton)
                .withPriority(LoggingPriority.FIVE_PERCENT)
                .sendDelayed();
    }

    /**
     * toString returns the short lowercase tag, and that tag is the value sent with the tracking
     * events.
     */
    public enum NotificationType
    {
        MEAL("meal"),
        TASK("task"),
        NEW_CONTENT("newContent");

        private String value;

        NotificationType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    /**
     * The enum is Serializable, so it is stored as a serializable extra and read back with
     * getSerializableExtra. The same intent is returned to allow chaining.
     */
    public static Intent addForwardingExtras(Intent forwardingIntent, NotificationType notificationType)
    {
        forwardingIntent.putExtra(NotificationSettingsHelper.NOTIFICATION_TYPE_EXTRA, notificationType);
        return forwardingIntent;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // While the launch activity is in front, the extra is neither handled nor removed.
        if (!(activity instanceof NoomLaunchActivity))
        {
            NotificationType notificationType = (NotificationType) activity.getIntent().getSerializableExtra(NOTIFICATION_TYPE_EXTRA);

            // Activities opened without a notification have no such extra, so nothing happens for
            // them.
            if (notificationType != null)
            {
                this.notificationType = notificationType;
                this.context = activity;

                showDialog();

                // Opening a new-content notification also resets the consecutive unread
                // notification count to zero.
                if(notificationType == NotificationType.NEW_CONTENT)
                {
                    CurriculumSettings currSettings = new CurriculumSettings(activity);
                    currSettings.setConsecutiveUnreadNotificationsCount(0);
                }

                // remove the extra so the same notification is not handled again for this intent
                activity.getIntent().removeExtra(NOTIFICATION_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    private void showDialog()
    {
        // The seen flag is set right after show(), whatever button is pressed later, so the dialog
        // appears at most once per settings store.
        if (!new NoomTrainerSettings(context).getHasSeenNotificationDialog())
        {
            String whichSettings;

            // The chosen settings name is put into the dialog text. For example, a TASK
            // notification gets the general notification-settings string.
            if((notificationType == NotificationType.MEAL))
            {
                whichSettings = context.getString(R.string.notification_food_logging);
            }
            else
            {
                whichSettings = context.getString(R.string.notification_settings);
            }

            dialog = SimpleDialog.createSimpleDialog(context)
                    .withTitle(R.string.notification_dialog_title)
                    .withText(context.getString(R.string.notification_dialog_text, whichSettings))
                    .withPositiveButton(R.string.simple_dialog_ok)
                    .withNegativeButton(R.string.notification_dialog_adjust_settings)
                    .withOnClickListener(this);

            dialog.show();

            new NoomTrainerSettings(context).setHasSeenNotificationDialog();
        }

        // Logged on every handled resume, including resumes where the dialog is skipped because it
        // was already seen.
        CoachBaseApi.eventTracker("notification_clicked", notificationType.toString())
                .withPriority(LoggingPriority.FIVE_PERCENT)
                .sendDelayed();
    }

}
