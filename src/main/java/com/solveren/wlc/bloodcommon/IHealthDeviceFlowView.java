/*
 * Inflates its layout into itself and offers chained setters that fill in or hide each part, so a
 * step is built in one expression. The image body and the layout body exclude each other: setting
 * one hides the other. The button appears as soon as text or a listener is set. The log-by-hand
 * link stays hidden until a listener is given.
 */
package com.solveren.wlc.bloodcommon;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

/**
 * One step of a device measuring flow: a headline, a text, an image or a layout, a button and a
 * link to log the measurement by hand.
 */
public class IHealthDeviceFlowView extends FrameLayout {

    private final FragmentContext context;
    private final TextView headlineView;
    private final TextView textView;
    private final ImageView bodyImageView;
    private final ViewGroup bodyContainer;
    private final TextView button;
    private final View logManuallyView;

    public IHealthDeviceFlowView(FragmentContext context) {
        super(context);
        this.context = context;
        // Attached to this FrameLayout, so the lookups below search the inflated children.
        context.getLayoutInflater().inflate(R.layout.ihealth_device_flow_view, this, true);
        headlineView = (TextView) findViewById(R.id.ihealth_flow_headline);
        textView = (TextView) findViewById(R.id.ihealth_flow_text);
        bodyImageView = (ImageView) findViewById(R.id.ihealth_flow_body_image);
        bodyContainer = (ViewGroup) findViewById(R.id.ihealth_flow_body_container);
        button = (TextView) findViewById(R.id.ihealth_flow_button);
        logManuallyView = findViewById(R.id.ihealth_flow_log_manually);
        logManuallyView.setVisibility(View.GONE);
    }

    public IHealthDeviceFlowView setHeadline(@StringRes int headlineResId) {
        headlineView.setText(headlineResId);
        return this;
    }

    public IHealthDeviceFlowView setText(@StringRes int textResId) {
        textView.setText(textResId);
        return this;
    }

    /**
     * An animated image starts running once it is set.
     */
    public IHealthDeviceFlowView setBodyImage(@DrawableRes int imageResId) {
        // The other body is hidden first, so a view given a new body shows only the newest one.
        bodyContainer.setVisibility(View.GONE);
        bodyImageView.setVisibility(View.VISIBLE);
        bodyImageView.setImageResource(imageResId);
        Drawable drawable = bodyImageView.getDrawable();
        // Only an AnimationDrawable, such as one from an animation-list resource, needs starting;
        // other drawables are shown as set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        return this;
    }

    public IHealthDeviceFlowView setBodyLayout(@LayoutRes int layoutResId) {
        bodyImageView.setVisibility(View.GONE);
        bodyContainer.setVisibility(View.VISIBLE);
        // Cleared so repeated calls replace the inflated body rather than stack a second one under
        // it.
        bodyContainer.removeAllViews();
        context.getLayoutInflater().inflate(layoutResId, bodyContainer, true);
        return this;
    }

    public IHealthDeviceFlowView setButtonText(@StringRes int buttonTextResId) {
        // Shown again here, so hideButton followed by setButtonText leaves the button visible: the
        // order of calls decides.
        button.setVisibility(View.VISIBLE);
        button.setText(buttonTextResId);
        return this;
    }

    public IHealthDeviceFlowView setButtonListener(View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        // Setting a listener also reveals the button, even when no text was set.
        button.setOnClickListener(listener);
        return this;
    }

    public IHealthDeviceFlowView hideButton() {
        button.setVisibility(View.GONE);
        return this;
    }

    public IHealthDeviceFlowView setLogManuallyOnClickListener(View.OnClickListener listener) {
        logManuallyView.setVisibility(View.VISIBLE);
        logManuallyView.setOnClickListener(listener);
        return this;
    }

    /**
     * Hides the link but keeps its listener; only setLogManuallyOnClickListener makes it visible
     * again.
     */
    public IHealthDeviceFlowView hideManualLogging() {
        logManuallyView.setVisibility(View.GONE);
        return this;
    }
}
