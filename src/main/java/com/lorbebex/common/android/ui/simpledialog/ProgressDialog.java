/*
 * A SimpleDialog variant that shows a wait indicator. The constructor swaps the scrollable content
 * for the progress layout and makes the dialog non-cancelable, which also hides the close button.
 * The overrides return ProgressDialog so chained calls keep this type.
 */
package com.lorbebex.common.android.ui.simpledialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorbebex.resources.R;

public class ProgressDialog extends SimpleDialog {
    private static final int TEXT_ID = R.id.wait_dialog_text;

    private ProgressDialog(Context context) {
        super(context);

        withLayoutAsContent(R.layout.progress_dialog_layout);
        // Runs after the layout swap. withCancelable(false) hides the positive button, so
        // setPositiveButton must be called afterwards to show one.
        withCancelable(false);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(context);
    };

    @Override
    public ProgressDialog withTitle(int headLineID) {
        super.withTitle(headLineID);
        return this;
    };

    @Override
    public ProgressDialog withTitle(CharSequence text) {
        super.withTitle(text);
        return this;
    };

    @Override
    public ProgressDialog withText(int textID) {
        // Looks up the text view inside the progress layout rather than the base dialog's text
        // view, and reveals it.
        TextView textView = (TextView) findViewById(TEXT_ID);
        textView.setText(textID);
        textView.setVisibility(View.VISIBLE);
        return this;
    };

    @Override
    public ProgressDialog withText(CharSequence text) {
        TextView textView = (TextView) findViewById(TEXT_ID);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        return this;
    };

    /**
     * @param resId - id of the resource for the text of the button
     */
    public ProgressDialog setPositiveButton(int resId) {
        return (ProgressDialog)this.withPositiveButton(resId);
    };

    @Override
    public ProgressDialog withCancelable(boolean cancelable) {
        return (ProgressDialog) super.withCancelable(cancelable);
    }

}
