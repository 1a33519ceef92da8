/*
 * A compound view that holds two buttons from a layout, with their texts and colors read from XML
 * attributes. It reports taps through a dialog-style click listener: the left button counts as
 * negative and the right as positive. The button fields are looked up only outside edit mode, so
 * the public setters rely on the view having been created at run time.
 */
package com.lorbebex.noom.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class DuoButton extends LinearLayout implements View.OnClickListener {

	private Context context;
	private CustomFontView leftButton;
	private CustomFontView rightButton;
	private DialogInterface.OnClickListener listener;

	public DuoButton(Context context) {
		super(context);
		init(context, null);
	}

	public DuoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DuoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressWarnings("ResourceType")
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		String leftText;
		String rightText;
		int buttonTextColor;
		int buttonBackgroundColor;

		// The TypedArray is recycled in finally, so it goes back to the pool even if a getter
		// throws. When an attribute is absent, the text color falls back to primary_color and the
		// background to white.
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DuoButton, 0, 0);
		try {
			leftText = styledAttributes.getString(R.styleable.DuoButton_leftText);
			rightText = styledAttributes.getString(R.styleable.DuoButton_rightText);
			buttonTextColor = styledAttributes.getColor(R.styleable.DuoButton_buttonTextColor,
					context.getResources().getColor(R.color.primary_color));
			buttonBackgroundColor = styledAttributes.getColor(R.styleable.DuoButton_buttonBackgroundColor,
					context.getResources().getColor(R.color.white));
		} finally {
			styledAttributes.recycle();
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.duo_button_layout, this);

		// In a layout editor preview the buttons are not looked up, so the fields stay null there.
		if (!isInEditMode()) {
			leftButton = (CustomFontView) findViewById(R.id.duo_button_left);
			setUpButton(leftButton, leftText, buttonTextColor, buttonBackgroundColor);

			rightButton = (CustomFontView) findViewById(R.id.duo_button_right);
			setUpButton(rightButton, rightText, buttonTextColor, buttonBackgroundColor);
		}
	}

	/**
	 * This overloads View's setOnClickListener rather than replacing it, so passing a
	 * View.OnClickListener still goes to the superclass.
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	public void setTextColor(@ColorRes int colorResId) {
		leftButton.setTextColorId(colorResId);
		rightButton.setTextColorId(colorResId);
	}

	public void setButtonColor(@ColorRes int colorResId) {
		int colorInt = context.getResources().getColor(colorResId);

		// SRC_ATOP paints the new color over the drawable's opaque pixels, while the initial setup
		// multiplies the color into them.
		leftButton.getBackground().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
		rightButton.getBackground().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
	}

	public void setTexts(@StringRes int leftButtonTextStrId, @StringRes int rightButtonTextStrId) {
		leftButton.setText(leftButtonTextStrId);
		rightButton.setText(rightButtonTextStrId);
	}

	private void setUpButton(CustomFontView button, String buttonText, int buttonTextColor, int buttonBackgroundColor) {
		button.setText(buttonText);
		button.setTextColor(buttonTextColor);
		button.setOnClickListener(this);
		button.getBackground().setColorFilter(buttonBackgroundColor, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the left button counts as positive.
		int dialogInterfaceButton = v.getId() == R.id.duo_button_left ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
		if (listener != null) {
			// There is no dialog here, so the DialogInterface argument is null.
			listener.onClick(null, dialogInterfaceButton);
		}
	}
}
