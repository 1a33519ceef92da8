/*
 * Shows an update message from UpdateMessageManager as a fullscreen dialog and sends the user to
 * the app's market listing when they tap update. showDialog asks a new manager for the dialog to
 * show, marks it as shown, builds the dialog through createUpdateDialog and wires its update
 * button to goToMarket. createUpdateDialog is static, so it can build the same dialog without a
 * controller, and it picks a one-button layout for required messages or a two-button layout for
 * optional ones. The constructor's context is used both to build the dialog and to start the
 * market activity.
 */
package com.lorbebex.noom.updatemessage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solveren.android.common.updatemessage.UpdateDialog;
import com.solveren.android.common.updatemessage.UpdateMessageManager;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.common.android.utils.MarketUtils;
import com.lorbebex.resources.R;

public class UpdateMessageController {

    private Context context;

    public UpdateMessageController(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // A new manager is built on each call by UpdateMessageUtils.getManager, so the controller
        // keeps no manager state of its own.
        final UpdateMessageManager messageManager = UpdateMessageUtils.getManager(context);

        final UpdateDialog dialog = messageManager.getDialogToShow();
        if (dialog != null) {
            // The message is recorded as shown when it is picked, before show() is called.
            messageManager.markMessageAsShown(dialog);
            FullscreenDialog fullscreenDialog = createUpdateDialog(context, dialog.getHeadline(), dialog.getBody(), dialog.getImageUrl(), dialog.getIsRequired(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMarket(dialog);
                }
            });
            fullscreenDialog.show();
        }
    }

    public static FullscreenDialog createUpdateDialog(Context context, String headline, String bodyText, String imageUrl, boolean required, final View.OnClickListener goToUpdateListener) {
        // The bundled illustration is set first so it stays when no image url is given. When a url
        // is present, withRemoteImage gets the same drawable as its fallback.
        final FullscreenDialog fullscreenDialog = FullscreenDialog.createFullscreenDialog(context)
                .withImage(R.drawable.illustration_update_required_default)
                .withHeadline(headline)
                .withText(bodyText);

        if(!StringUtils.isEmpty(imageUrl)) {
            fullscreenDialog.withRemoteImage(imageUrl, R.drawable.illustration_update_required_default);
        }

        // The wrapper lets callers pass a null listener. The update button then does nothing
        // instead of throwing.
        View.OnClickListener goToUpdateListenerWrapper = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goToUpdateListener != null) {
                    goToUpdateListener.onClick(v);
                }
            }
        };

        // Required messages hide the negative button, so updating is the only choice offered.
        // Optional ones add an "update later" button that only dismisses the dialog.
        if(required) {
            fullscreenDialog.withButtonText(R.string.update_message_update_now).withButtonOnClickListener(goToUpdateListenerWrapper).hideNegativeButton();
        } else {
            fullscreenDialog.withButtonText(R.string.update_message_update_now).withButtonOnClickListener(goToUpdateListenerWrapper)
                    .withNegativeButtonText(R.string.update_message_update_later).withNegativeButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fullscreenDialog.dismiss();
                        }
                    });

        }
        return fullscreenDialog;
    }

    private void goToMarket(UpdateDialog updateDialog) {
        String packageName = context.getPackageName();

        // The id ends up in the referrer tag, e.g. message id "42" gives "update_dialog_42". With
        // no dialog the tag is "update_dialog_null".
        String id = "null";

        if (updateDialog != null) {
            id = updateDialog.getMessageId();
        }

        // The market intent targets the running app's own package name.
        Intent marketIntent = MarketUtils.goToMarketIntent(context, packageName, "update_dialog_" + id);
        context.startActivity(marketIntent);
    }
}
