/*
 * A compound view with a positive and a negative button from a layout, whose texts and negative
 * color come from XML attributes. Each button is wrapped in an inner Button. Its setters return
 * the wrapper, and and() returns the owning view, so configuration can chain, as in
 * getPositiveButton().setText(id).and().hideNegativeButton().
 */
package com.lorbebex.noom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class StackedButton extends LinearLayout {

	private Context context;
	private Button positiveButton;
	private Button negativeButton;

	public StackedButton(Context context) {
		super(context);
		init(context, null);
	}

	public StackedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public StackedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		String positiveTextStr;
		String negativeTextStr;
		boolean showCherryNegativeButton;

		// The TypedArray is recycled in finally even if a getter throws. If a text attribute is
		// absent, getString yields null and that null is what gets set.
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StackedButton, 0, 0);
		try {
			positiveTextStr = styledAttributes.getString(R.styleable.StackedButton_positiveText);
			negativeTextStr = styledAttributes.getString(R.styleable.StackedButton_negativeText);
			showCherryNegativeButton = styledAttributes.getBoolean(R.styleable.StackedButton_showCherryNegativeButton, false);
		} finally {
			styledAttributes.recycle();
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stacked_button_layout, this);

		this.positiveButton = new Button((CustomFontView) findViewById(R.id.stacked_button_positive));
		this.negativeButton = new Button((CustomFontView) findViewById(R.id.stacked_button_negative));

		getPositiveButton().setText(positiveTextStr);
		getNegativeButton().setText(negativeTextStr);

		// The cherry option changes only the negative button's text color, and it is off by
		// default.
		if (showCherryNegativeButton) {
			getNegativeButton().setColorResId(R.color.cherry);
		}
	}

	public Button getPositiveButton() {
		return positiveButton;
	}

	public Button getNegativeButton() {
		return negativeButton;
	}

	public StackedButton hideNegativeButton() {
		getNegativeButton().setVisibility(false);
		return this;
	}

	public StackedButton showNegativeButton() {
		getNegativeButton().setVisibility(true);
		return this;
	}

	/**
	 * This is an inner class rather than a static one, so and() can reach the enclosing
	 * StackedButton.
	 */
	public class Button {

		private final CustomFontView view;

		public Button (final CustomFontView buttonView) {
			this.view = buttonView;
		}

		public Button setOnClickListener(final View.OnClickListener listener) {
			this.view.setOnClickListener(listener);
			return this;
		}

		public Button setText(final String textStr) {
			this.view.setText(textStr);
			return this;
		}

		public Button setText(@StringRes int textStrId) {
			this.view.setText(textStrId);
			return this;
		}

		/**
		 * This sets the text color, not the background.
		 */
		public Button setColorResId(@ColorRes int colorResId) {
			this.view.setTextColorId(colorResId);
			return this;
		}

		public Button setVisibility(boolean shouldShow) {
			// Visibility takes a boolean here instead of a View visibility constant.
			ViewUtils.setVisibilityIfChanged(this.view, shouldShow);
			return this;
		}

		public Button setEnabled(boolean isEnabled) {
			this.view.setEnabled(isEnabled);
			return this;
		}

		public StackedButton and() {
			return StackedButton.this;
		}
	}
}
