/*
 * Shows a full-screen upsell dialog after food logging, with the user's formatted goal weight in
 * its headline. The dialog is built and shown on the first resume and kept in a field. Later
 * resumes only reapply its body text, button texts and listeners. The positive button opens the
 * home activity carrying the buy screen intent. The negative button opens the coach home screen.
 * Any dismissal of the dialog finishes the activity, and getIntentToLaunch builds the intent that
 * starts it.
 */
package com.solveren.wlc.upsell;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.solveren.wlc.ui.measurements.WeighInFeedbackActivity;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.resources.R;

public class PostFoodLoggingUpsellActivity extends BaseFragmentActivity implements DialogInterface.OnDismissListener
{
    /**
     * Extra key under which getIntentToLaunch stores the caller's origin tag.
     */
    private static String ORIGIN_TAG_EXTRA = "ORIGIN_TAG_EXTRA";

    /**
     * Null until the first updateUi, then reused, so the dialog is created and shown at most once
     * per activity instance.
     */
    private FullscreenDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not only after onCreate; the dialog field decides whether this
        // builds the dialog or only refreshes it.
        updateUi();
    }

    private void updateUi()
    {
        // Captured so the anonymous listeners can pass the activity as a Context, since `this`
        // inside them is the listener.
        final Activity activity = this;
        View.OnClickListener goToBuyScreenListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The buy screen intent, tagged "new_interstitial", is nested as an extra under
                // "INTENT_EXTRA_INTENT_TO_LAUNCH" in a home intent that is launched to top, and
                // that home intent is wrapped once more in a redirect intent before it starts.
                Intent buyScreenIntent = ProBuyScreenActivity.getBuyScreenIntent(activity, "new_interstitial");
                Intent homeActivityIntent = LaunchUtils.createIntentToLaunchActivityToTop(activity, HomeActivity.class);
                homeActivityIntent.putExtra("INTENT_EXTRA_INTENT_TO_LAUNCH", buyScreenIntent);
                Intent nextScreen = NoomLauncher.getIntentToLaunchAndRedirectToIntent(activity, homeActivityIntent);
                startActivity(nextScreen);
            }
        };

        View.OnClickListener backToHomeScreenListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(HomeActivityLauncher.getIntentToLaunchCoach(activity, true));
            }
        };

        // The goal weight, already formatted with its unit, fills the placeholder in the headline
        // string resource.
        String weightWithUnit = WeighInFeedbackActivity.getGoalWeightFormatted(this);
        String headline = getString(R.string.post_food_logging_upsell_headline, weightWithUnit);

        String text = getString(R.string.post_food_logging_upsell_text);

        // The first pass builds the full dialog, including image and headline; the else branch
        // skips both and reapplies only the body text and the two buttons with this call's new
        // listener instances.
        if (dialog == null) {
            dialog = FullscreenDialog.createFullscreenDialog(this)
                    .withImage(R.drawable.illustration_twice_as_fast)
                    .withHeadline(headline)
                    .withStyledText(text, CustomFont.MEDIUM)
                    .withButtonText(R.string.post_food_logging_upsell_button_positive)
                    .withButtonOnClickListener(goToBuyScreenListener)
                    .withNegativeButtonText(R.string.post_food_logging_upsell_button_negative)
                    .withNegativeButtonOnClickListener(backToHomeScreenListener);

            // Registering this activity as dismiss listener ties its lifetime to the dialog,
            // because onDismiss calls finish.
            dialog.setOnDismissListener(this);
            dialog.show();
        } else {
            dialog.withStyledText(text, CustomFont.MEDIUM)
                    .withButtonText(R.string.post_food_logging_upsell_button_positive)
                    .withButtonOnClickListener(goToBuyScreenListener)
                    .withNegativeButtonText(R.string.post_food_logging_upsell_button_negative)
                    .withNegativeButtonOnClickListener(backToHomeScreenListener);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        finish();
    }

    /**
     * The parent activity serves only as the Context for the explicit intent; the origin tag
     * travels as a string extra.
     */
    public static Intent getIntentToLaunch(Activity parentActivity, String originTag)
    {
        Intent upsellIntent = new Intent(parentActivity, PostFoodLoggingUpsellActivity.class);
        upsellIntent.putExtra(ORIGIN_TAG_EXTRA, originTag);
        return upsellIntent;
    }

}
