package com.lorbebex.noom.trainer.notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

/*
    A net promoter score dialog to acknowledge the happiness of the users.

    The flow is:
    - A pop-up emerges asking the user to rate the app (value in range 0-10). Only if the days since install is 3
    - If the user has a score corresponding to "promoter" (9-10) we ask them to help promote us by redirecting them
    to the store to rate us with stars. If a range corresponding to "detractor" (0-5) we asks them to contact us to help
    they improve the app with their feedback.

    The dialog is shown only one time to the user.
 */
public class NetPromoterScoreDialogController {
    private static final String LOGGING_EVENT_TYPE = "nps_survey";

    private static final int MINIMUM_RESPONSE_FOR_RATE_IN_MARKET = 9;
    private static final int MAXIMUM_RESPONSE_FOR_HELP_PAGE = 5;

    private static final String NOOM_LINK_IN_MARKET = "market://details?id=com.lorbebex.noom";

    // Preferences storage
    private static final String KEY_SEEN_NPS_DIALOG ="KEY_SEEN_NPS_DIALOG";

    /**
     * Puts up the dialog to the user, if the user is applicable
     */
    public static boolean showDialogIfApplicableToUser(final Context context) {
        // Shown only when the app configuration allows it, on exactly the third day since install,
        // and only if it was never seen before.
        if(AppConfiguration.get().canShowNetPromoterScoreDialog()) {
            NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);

            int daysSinceInstall = trainerSettings.getNumberOfDaysSinceInstall();

            // Equality, not "at least": day 2 and day 4 both give false.
            boolean hasInstalledForThreeDays = (daysSinceInstall == 3);

            if(hasInstalledForThreeDays && !hasSeenDialog(context)) {
                showDialog(context);
                return true;
            }
        }

        return false;
    }

    /**
     * Public entry that skips the day and configuration checks. It still marks the dialog as seen.
     */
    public static void showDialog(final Context context) {
        // We only show the dialog once to the user, so we registered them as seen as soon as displaying it
        setDialogSeen(context);

        CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "shown").send();

        View contentView = getInitializedDialogContentView(context);

        // And then we create the actual PopUp in order to show them
        SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.nps_dialog_title)
                .withCustomView(contentView)
                .withCancelable(false)
                .withPositiveButton(R.string.nps_dialog_submit_button)
                .withNegativeButton(R.string.nps_dialog_skip_button)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.nps_dialog_seek_bar);

                                int value = seekBar.getProgress();
                                // Secondary progress doubles as a flag. It starts at 0 and
                                // onStartTrackingTouch sets it to 1, so false means the user
                                // submitted the preset 5 without touching the bar.
                                boolean setByUser = (seekBar.getSecondaryProgress() == 1);

                                CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "submitted")
                                        .withInfoComponent("value", String.valueOf(value))
                                        .withInfoComponent("valueSetByUser", String.valueOf(setByUser))
                                        .send();

                                // The user rated us high enough, so he belongs to the "promoter" group!
                                // So we ask him to help promote us by giving some stars in the market
                                if(value >= MINIMUM_RESPONSE_FOR_RATE_IN_MARKET) {
                                    showRateInMarketDialog(context);

                                    // The user valued our quality low, so he belongs to the "detractor" group. We ask him to share
                                    // his feedback to help us improve
                                } else if(value <= MAXIMUM_RESPONSE_FOR_HELP_PAGE) {
                                    showHelpUsImproveDialog(context);
                                }
                                // Scores 6, 7 and 8 match neither branch, so they end with only
                                // the submitted event and no follow-up dialog.
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "skipped").send();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Reads KEY_SEEN_NPS_DIALOG from the global preference file. Once it is true,
     * showDialogIfApplicableToUser never shows the dialog again.
     */
    private static boolean hasSeenDialog(Context context) {
        PreferenceFileHelper globalPreferenceHelper = PreferenceFileHelper.getGlobalPreferenceHelper(context);
        return globalPreferenceHelper.getBoolean(KEY_SEEN_NPS_DIALOG, false);
    }

    private static void setDialogSeen(Context context) {
        PreferenceFileHelper globalPreferenceHelper = PreferenceFileHelper.getGlobalPreferenceHelper(context);
        globalPreferenceHelper.setBoolean(KEY_SEEN_NPS_DIALOG, true);
    }

    /**
     * Builds the 0 to 10 scale with a value label that follows the thumb.
     */
    private static View getInitializedDialogContentView(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.net_promoter_score_dialog, null, false);

        SeekBar seekBar = (SeekBar)contentView.findViewById(R.id.nps_dialog_seek_bar);
        // The range is 0 to 10 inclusive, 11 possible scores, matching the thresholds 9 and 5
        // above.
        seekBar.setMax(10);

        final TextView currentValueView = (TextView)contentView.findViewById(R.id.nps_dialog_value);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentValueView.setText(Integer.toString(progress));

                // The width is measured after setText, so the centering uses the new digits. For
                // example, "10" is wider than "9".
                float textWidth = currentValueView.getPaint().measureText(currentValueView.getText().toString());
                // Usable width of the SeekBar, used to place the value label above the thumb
                int proportionalWidth =
                        seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                // Example: a usable width of 360 px with progress 5 and max 10 gives thumbPos 180.
                // This is integer math, so the product is taken before dividing to keep precision.
                int thumbPos = proportionalWidth * seekBar.getProgress() / seekBar.getMax();
                // Center the label on the thumb
                float textViewPadding = seekBar.getPaddingLeft() + thumbPos - (int) (textWidth / 2);

                currentValueView.setPadding((int)textViewPadding, 0, 0, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the value as set by the user
                seekBar.setSecondaryProgress(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The initial value is set only after layout, because getWidth() is 0 before it and the
        // label would be misplaced. Setting it in code does not call onStartTrackingTouch, so
        // valueSetByUser stays false.
        ViewUtils.setOnLayoutDoneListener(contentView, new ViewUtils.OnLayoutDoneListener() {
            @Override
            public void onLayoutDone(View view) {
                // 5, the middle of the seekBar
                seekBar.setProgress(5);
            }
        });

        return contentView;
    }

    /**
     * Shown to promoters only. It opens the Play Store page through the market: scheme.
     */
    private static void showRateInMarketDialog(final Context context) {
        new SimpleDialog(context)
                .withTitle(R.string.nps_rate_in_market_dialog_title)
                .withText(R.string.nps_rate_in_market_dialog_text)
                .withPositiveButton(R.string.nps_rate_in_market_dialog_give_stars)
                .withNegativeButton(R.string.nps_rate_in_market_dialog_no_thanks)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "rate_sent_to_store").send();

                                // Go to Google Play and promote the app
                                Uri marketUri = Uri.parse(NOOM_LINK_IN_MARKET);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                                try {
                                    context.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    // No app on the device can open the store link
                                }

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "rate_skipped").send();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Shown to detractors only, scores 0 to 5. The positive button opens the help screen.
     */
    private static void showHelpUsImproveDialog(final Context context) {
        new SimpleDialog(context)
                .withTitle(R.string.nps_improve_dialog_title)
                .withText(R.string.nps_improve_dialog_text)
                .withPositiveButton(R.string.nps_improve_dialog_contact)
                .withNegativeButton(R.string.nps_improve_dialog_no_thanks)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "improve_sent_to_help").send();

                                // Launch the help screen so the user can contact us
                                Intent contactUsIntent = HomeActivityLauncher.getIntentToLaunchHelp(context, true);
                                context.startActivity(contactUsIntent);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                CoachBaseApi.eventTracker(LOGGING_EVENT_TYPE, "improve_skipped").send();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

}
