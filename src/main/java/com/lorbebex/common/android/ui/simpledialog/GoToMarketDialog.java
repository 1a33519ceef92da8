/*
 * Shows a SimpleDialog asking the user to open a store page. The positive button opens the page
 * for packageName through MarketUtils, and any button press then dismisses the dialog.
 */
package com.lorbebex.common.android.ui.simpledialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorbebex.common.android.utils.MarketUtils;

public class GoToMarketDialog {

    public static void showDialog(final Activity parentActivity,
            final String packageName,
            int title,
            int text,
            int buttonPositive,
            int buttonNegative,
            boolean shortMessage) {
        SimpleDialog
            .createSimpleDialog(parentActivity)
            .withTitle(title)
            .withText(text)
            .withPositiveButton(buttonPositive)
            .withNegativeButton(buttonNegative)
            .withOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Because a listener is set, SimpleDialog no longer dismisses on button
                    // presses by itself, so this listener has to call dismiss for every button.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MarketUtils.openMarketPageForPackage(parentActivity, packageName);
                    }
                    dialog.dismiss();
                }
            })
            .show();
    }

    public static void showDialog(final Activity parentActivity,
        final String packageName,
        int title,
        int text,
        int buttonPositive,
        int buttonNegative) {
        // Convenience overload that passes false for shortMessage.
        showDialog(parentActivity, packageName, title, text, buttonPositive, buttonNegative, false);
    }
}
