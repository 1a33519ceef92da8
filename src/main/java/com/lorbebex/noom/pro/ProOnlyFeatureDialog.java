/*
 * Builds and shows an upsell dialog when the user reaches a feature reserved for paying users,
 * after logging an event tagged with the feature's enum name. The content is chosen in three
 * steps. If the program buyflow is available, a program variant is shown; otherwise the dialog
 * uses a layout or a text taken from the feature enum. For LOCKED_TASK, the positive button label
 * is then replaced and the content itself becomes clickable. One button listener dismisses the
 * dialog on cancel, and on the positive button it dismisses and opens the buy screen.
 */
package com.lorbebex.noom.pro;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solveren.coachbase.CoachBaseApi;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.resources.R;

public class ProOnlyFeatureDialog {

    /**
     * Each constant sets exactly one of its two resources and puts -1 in the other. showDialog
     * uses the layout when customLayoutId is not -1, and the text otherwise.
     */
    public static enum ProOnlyFeature {
        LOCKED_TASK(-1, R.layout.slidedown_ad_layout),
        PRO_ONLY(R.string.pro_only_dialog_text, -1);

        public final int customTextResId;
        public final int customLayoutId;

        private ProOnlyFeature(int customTextResId, int customLayoutId) {
            this.customTextResId = customTextResId;
            this.customLayoutId = customLayoutId;
        }
    }

    public static void showDialog(final Context context, ProOnlyFeature feature) {
        final String featureName = feature.name();
        CoachBaseApi.eventTracker(featureName, "opened_pro_only_dialog").send();
        final SimpleDialog dialog = new SimpleDialog(context);

        if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()) {
            dialog.withTitle(R.string.program_only_feature_dialog_title)
                  .withText(R.string.program_only_feature_dialog_text)
                  .withVerticalButtons()
                  .withPositiveButton(R.string.program_only_feature_dialog_get_program)
                  .withNegativeButton(R.string.pro_only_feature_dialog_cancel);
        } else {
            if (feature.customLayoutId != -1) {
                dialog.withTitle(R.string.pro_only_feature_dialog_title)
                      .withLayoutAsContent(feature.customLayoutId);
            } else {
                dialog.withTitle(R.string.pro_only_feature_dialog_title)
                      .withText(feature.customTextResId);
            }

            dialog.withPositiveButton(R.string.pro_only_feature_dialog_get_pro)
                  .withNegativeButton(R.string.pro_only_feature_dialog_cancel);
        }

        // This check runs after either branch, so a LOCKED_TASK dialog gets this label even in the
        // program-buyflow variant. Comparing ordinals gives the same result as comparing the
        // constants.
        if (feature.ordinal() == ProOnlyFeature.LOCKED_TASK.ordinal()) {
            dialog.withPositiveButton(R.string.noom_pro_learn_more);
            // Tapping the content area also opens the buy screen, with its own source tag distinct
            // from the positive button's.
            dialog.getContent().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ProBuyScreenActivity.launchBuyScreen(context, "pro_only_dialog_locked_task");
                }
            });
        }

        dialog.withOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button index matches no case, and the click is ignored.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        ProBuyScreenActivity.launchBuyScreen(context, "pro_only_dialog");
                        break;
                }
            }
        });
        dialog.show();
    }

}
