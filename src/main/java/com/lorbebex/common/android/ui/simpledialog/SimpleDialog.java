/*
 * A chainable dialog builder over a fixed layout with a headline, a scrollable text area and up to
 * three buttons. Each with... method finds a view in that layout, sets it up and returns this, so
 * calls can be chained before show. The window is transparent and full screen, so taps outside the
 * visible card land on the layout's dim background view. Those taps go to onClick along with the
 * button presses, and isCancelable and listener decide what each tap does.
 */
package com.lorbebex.common.android.ui.simpledialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The SimpleDialog is a component to create a simple dialog with title button(s)
 * and an optional text message.
 */
public class SimpleDialog extends Dialog implements View.OnClickListener {

    private static final int SIMPLE_DIALOG_HEADLINE_ID = R.id.simple_dialog_headline;
    private static final int SIMPLE_DIALOG_TEXT_ID = R.id.simple_dialog_text;

    /**
     * Mirrors the last withCancelable call; onClick reads it to decide whether a background tap
     * dismisses.
     */
    private boolean isCancelable = true;

    /**
     * When set, button presses go to it instead of dismissing the dialog.
     */
    private DialogInterface.OnClickListener listener;

    public SimpleDialog(Context context) {
        super(context, R.style.Theme_Translucent);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_dialog_layout);

        // transparent, full-screen window without dimming behind it
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Sets up the background tap handler and shows the default close button. A later
        // withCancelable(true) resets the positive button text to that close label, so set a
        // custom positive button after it.
        withCancelable(true);
    }


    public static SimpleDialog createSimpleDialog(Context context) {
        return new SimpleDialog(context);
    }

    public SimpleDialog withTitle(int headLineID) {
        TextView textView = (TextView) findViewById(SIMPLE_DIALOG_HEADLINE_ID);
        textView.setText(headLineID);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog withTitle(CharSequence headLineText) {
        TextView textView = (TextView) findViewById(SIMPLE_DIALOG_HEADLINE_ID);
        textView.setText(headLineText);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog withText(int textID) {
        TextView textView = (TextView) findViewById(SIMPLE_DIALOG_TEXT_ID);
        textView.setText(textID);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog withText(CharSequence text) {
        TextView textView = (TextView) findViewById(SIMPLE_DIALOG_TEXT_ID);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog withCancelable(boolean cancelable) {
        // Covers three paths: touches outside the window, the back key through setCancelable, and
        // taps on the layout's own background view, which onClick handles.
        setCanceledOnTouchOutside(cancelable);
        findViewById(R.id.dialog_dim_background).setOnClickListener(this);
        setCancelable(cancelable);
        if (cancelable) {
            withPositiveButton(R.string.simple_dialog_close);
        } else {
            hidePositiveButton();
        }
        this.isCancelable = cancelable;
        return this;
    }

    public SimpleDialog withCustomView(View view) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.simple_dialog_scrollview);
        // A ScrollView may hold only one child, so the existing content is removed before the new
        // view is added; getContent then returns the new view.
        scrollView.removeViewAt(0);
        scrollView.addView(view);
        return this;
    }

    public SimpleDialog withLayoutAsContent(int contentResId) {
        // Inflated with no parent, so the root element's layout parameters are not applied.
        View customView = getLayoutInflater().inflate(contentResId, null);
        withCustomView(customView);
        return this;
    }

    /**
     * @param resId - id of the resource for the text of the button
     */
    public SimpleDialog withPositiveButton(int resId) {
        TextView textView = (TextView) findViewById(R.id.simple_dialog_button);
        textView.setText(resId);
        textView.setOnClickListener(this);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog hidePositiveButton() {
        ViewUtils.setVisibilityIfChanged(findViewById(R.id.simple_dialog_button), false);
        return this;
    }

    public SimpleDialog withNegativeButton(int resId) {
        TextView textView = (TextView) findViewById(R.id.simple_dialog_negative_button);
        textView.setText(resId);
        textView.setOnClickListener(this);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog highlightNegativeButton() {
        TextView textView = (TextView) findViewById(R.id.simple_dialog_negative_button);
        textView.setTextColor(getContext().getResources().getColor(R.color.cherry));
        return this;
    }

    public SimpleDialog withNeutralButton(int resId) {
        TextView textView = (TextView) findViewById(R.id.simple_dialog_neutral_button);
        textView.setText(resId);
        textView.setOnClickListener(this);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public SimpleDialog withVerticalButtons() {
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.simple_dialog_button_container);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        
        List<View> buttons = new ArrayList<View>(buttonContainer.getChildCount());
        // Collecting from last to first reverses the order, e.g. children A, B, C are re-added as
        // C, B, A, so the first button in the row becomes the bottom one.
        for (int index = buttonContainer.getChildCount() - 1; index >= 0; index--) {
            buttons.add(buttonContainer.getChildAt(index));
        }
        
        buttonContainer.removeAllViews();

        for (View button: buttons) {
            // Clearing the left margin and adding spacing_medium padding above and below spaces
            // the buttons as a column.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.leftMargin = 0;
            button.setLayoutParams(params);
            
            int padding = (int) getContext().getResources().getDimension(R.dimen.spacing_medium);
            button.setPadding(0, padding, 0, padding); 
            if (button instanceof CustomFontView) {
                ((CustomFontView) button).setGravity(Gravity.LEFT);
            }
            buttonContainer.addView(button);
        }
        
        return this;
    }

    public SimpleDialog withButtonsEnabled(boolean enabled) {
        int visibility = enabled ? View.VISIBLE : View.GONE;
        // Hides the whole button row, including any close button, and GONE makes it take no space.
        findViewById(R.id.simple_dialog_button_container).setVisibility(visibility);
        return this;
    }

    public SimpleDialog withPositiveButtonEnabled(boolean enabled) {
        TextView textView = (TextView) findViewById(R.id.simple_dialog_button);
        // The button stays visible but ignores presses.
        textView.setEnabled(enabled);
        return this;
    }
    
    public SimpleDialog makeLinksInDialogTextClickable() {
        final TextView dialogTextView = (TextView) findViewById(R.id.simple_dialog_text);
        // Re-sets the current text as spannable so LinkMovementMethod can act on its link spans.
        // Call this after withText, since only the text present at this point is converted.
        dialogTextView.setText(dialogTextView.getText(), BufferType.SPANNABLE);
        dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Can be used to disable auto-linking of urls found in text
     */
    public SimpleDialog disableAutoLink() {
        TextView dialogTextView = (TextView) findViewById(R.id.simple_dialog_text);
        dialogTextView.setAutoLinkMask(0);
        return this;
    }

    /**
     * Returns the only content view supplied to the dialog
     * @return View
     */
    public View getContent() {
        // Returns the default text content, or whatever withCustomView last set.
        ScrollView scrollView = (ScrollView) findViewById(R.id.simple_dialog_scrollview);
        return scrollView.getChildAt(0);
    }

    public SimpleDialog withOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Background taps never reach the listener; they dismiss only when the dialog is
        // cancelable and are otherwise ignored.
        if(view.getId() == R.id.dialog_dim_background) {
            if(isCancelable) {
                dismiss();
            }
            return;
        }
        if (listener!=null) {
            int id;
            // Any other view registered here, such as the negative button, is reported as
            // BUTTON_NEGATIVE; the listener is then responsible for dismissing.
            if (view.getId() == R.id.simple_dialog_button) {
                id = DialogInterface.BUTTON_POSITIVE;
            } else if (view.getId() == R.id.simple_dialog_neutral_button) {
                id = DialogInterface.BUTTON_NEUTRAL;
            } else {
                id = DialogInterface.BUTTON_NEGATIVE;
            }
            listener.onClick(this, id);
        } else {
            // Without a listener, any button simply closes the dialog.
            dismiss();
        }
    }

    public static SimpleDialog getDialogWithList(Context context, int headline, int okButtonText, ListAdapter listAdapter, AdapterView.OnItemClickListener itemClickListener) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.withTitle(headline);
        dialog.withPositiveButton(okButtonText);
        ScrollView scrollView = (ScrollView)dialog.findViewById(R.id.simple_dialog_scrollview);
        LinearLayout mainView = (LinearLayout)dialog.findViewById(R.id.simple_dialog);
        mainView.removeView(scrollView);
        dialog.getLayoutInflater().inflate(R.layout.list_content_layout, mainView, true);
        ListView listView = (ListView)dialog.findViewById(R.id.simple_dialog_list);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list is detached from where the inflated layout placed it and re-added at index 1,
        // directly below the first child, keeping its original layout parameters.
        mainView.removeView(listView);
        int dialogPositionInMainView = 1;
        mainView.addView(listView, dialogPositionInMainView, layoutParams);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        return dialog;
    }
}
