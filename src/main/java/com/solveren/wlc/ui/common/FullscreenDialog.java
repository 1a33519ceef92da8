/*
 * Full-screen dimmed dialog holding an image, a headline, a body text and a two-button stack.
 * Callers get an instance from createFullscreenDialog and configure it with the with methods. Each
 * with method changes one view and returns the same dialog, so calls can be chained before show.
 * By default the positive button dismisses the dialog, the negative button is hidden, and back
 * cancels it.
 */
package com.solveren.wlc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

public class FullscreenDialog extends Dialog {

    private final ImageView imageView;
    private final CustomFontView headlineView;
    private final CustomFontView bodyView;
    private final StackedButton stackedButton;

    /**
     * Private, so instances come only from createFullscreenDialog.
     */
    private FullscreenDialog(Context context) {
        super(context, R.style.Theme_Noom_WeightlossCoach_Main_FullScreenDialog);
        setContentView(R.layout.fullscreen_dialog_layout);
        setCancelable(true);
        imageView = (ImageView) findViewById(R.id.fullscreen_dialog_image);
        headlineView = (CustomFontView) findViewById(R.id.fullscreen_dialog_headline);
        bodyView = (CustomFontView) findViewById(R.id.fullscreen_dialog_text);
        stackedButton = ((StackedButton) findViewById(R.id.fullscreen_dialog_stacked_button));
        // This is the default positive action. withButtonOnClickListener replaces it, so a custom
        // listener must dismiss the dialog itself if that is wanted.
        stackedButton.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }).and().hideNegativeButton();

        // Dims the screen behind the dialog to 90 percent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = .9f;
        getWindow().setAttributes(lp);
    }

    public static FullscreenDialog createFullscreenDialog(Context context) {
        return new FullscreenDialog(context);
    }

    public FullscreenDialog withImage(@DrawableRes int imageId) {
        imageView.setImageResource(imageId);
        return this;
    }

    public FullscreenDialog withRemoteImage(String url, @DrawableRes int placeholderResId) {
        // Loads asynchronously through Picasso, showing the placeholder until the image arrives.
        // Center crop with adjusted bounds keeps the image's aspect ratio while filling the view.
        PicassoImageLoader.getPicasso(getContext())
            .load(url)
            .placeholder(placeholderResId)
            .into(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        return this;
    }

    public FullscreenDialog withHeadline(@StringRes int headlineId) {
        headlineView.setText(headlineId);
        return this;
    }
    public FullscreenDialog withHeadline(CharSequence headline) {
        headlineView.setText(headline);
        return this;
    }

    public FullscreenDialog withText(String text) {
        // Parses the text as HTML and enables link movement, so anchors in it respond to taps.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyView.setText(Html.fromHtml(text));
        return this;
    }
    public FullscreenDialog withText(@StringRes int textId) {
        // Resolves the string, then goes through the HTML path.
        return withText(getContext().getString(textId));
    }

    public FullscreenDialog withTextOnClickListener(View.OnClickListener textOnClickListener) {
        bodyView.setOnClickListener(textOnClickListener);
        return this;
    }

    public FullscreenDialog withStyledText(String text, CustomFont customFont) {
        // Link movement is enabled here too, but the text goes to CustomFontView without HTML
        // parsing.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyView.setText(text, customFont);
        return this;
    }

    public FullscreenDialog withStyledText(@StringRes int textResId, CustomFont customFont) {
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyView.setText(textResId, customFont);
        return this;
    }

    public FullscreenDialog withStyledText(String text, @ColorRes int color) {
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyView.setText(text, color);
        return this;
    }

    public FullscreenDialog withButtonText(String text) {
        stackedButton.getPositiveButton().setText(text);
        return this;
    }

    public FullscreenDialog withButtonText(@StringRes int textResourceId) {
        stackedButton.getPositiveButton().setText(textResourceId);
        return this;
    }

    public FullscreenDialog withButtonOnClickListener(View.OnClickListener listener) {
        stackedButton.getPositiveButton().setOnClickListener(listener);
        return this;
    }

    public FullscreenDialog withNegativeButtonText(String text) {
        // Setting the negative text also makes the negative button visible, undoing the
        // constructor's hide.
        stackedButton.getNegativeButton().setText(text).setVisibility(true);
        return this;
    }

    public FullscreenDialog withNegativeButtonText(@StringRes int textResourceId) {
        stackedButton.getNegativeButton().setText(textResourceId).setVisibility(true);
        return this;
    }

    public FullscreenDialog withNegativeButtonOnClickListener(View.OnClickListener listener) {
        stackedButton.getNegativeButton().setOnClickListener(listener);
        return this;
    }

    public FullscreenDialog hideNegativeButton() {
        stackedButton.hideNegativeButton();
        return this;
    }
}
