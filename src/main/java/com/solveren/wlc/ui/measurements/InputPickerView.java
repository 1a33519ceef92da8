package com.solveren.wlc.ui.measurements;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.common.android.ui.horizontalpicker.ValuePickerAdapter;
import com.solveren.common.android.ui.horizontalpicker.ValuePickerView;
import com.lorbebex.resources.R;

/**
 * An input "tape". The first row shows the label and either a pencil or the formatted value. The
 * second row holds the ValuePickerView and is visible only while the tape is open.
 */
public class InputPickerView<ValueType> extends LinearLayout {

	private ValuePickerView valuePickerView;
	private TextView label;
	private TextView valueView;
	private View pencil;
	private LinearLayout firstRow;
	private RelativeLayout secondRow;
	/**
	 * The default "%s" shows toString of the value. Any format set here must take exactly one
	 * argument.
	 */
	private String formatString = "%s";
	private ValuePickerAdapter<ValueType, ?> numberPickerAdapter;
	private InputPickerView.ClosedStateListener listener = null;
	private InputPickerView.OnValueChangedListener<ValueType> valueChangedListener = null;
	private InputPickerView.OnLayoutChangedListener layoutChangedListener = null;
	/**
	 * Set on the first settled position change and never cleared.
	 */
	private boolean hasUserSetValue = false;

	/**
	 * interface to notify classes when the open/closed state of tape changes
	 */
	public static interface ClosedStateListener {
		/**
		 * callback to notify when the closed state of the tape changes
		 * 
		 * @param tape
		 *            the input tape that had the closed state change
		 * @param isClosed
		 *            the new state of closed
		 */
		public void onClosedStateChanged(InputPickerView tape, boolean isClosed);
	}

	/**
	 * callback to notify when the selected value in the tape changes
	 * 
	 * @param <ValueType>
	 *            the kind of values shown by the tape
	 */
	public static interface OnValueChangedListener<ValueType> {
		/**
		 * called when the value of tape changes
		 * 
		 * @param tape
		 *            the tape that changed
		 * @param newValue
		 *            the new value
		 */
		public void onValueChanged(InputPickerView tape, ValueType newValue);
	}

	public static interface OnLayoutChangedListener {
		/**
		 * called when the layout of the ValuePickerView in a tape changes
		 * 
		 * @param tape
		 *            the tape that changed
		 */
		public void onLayoutChanged(InputPickerView tape);
	}

	public InputPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public InputPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public InputPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InputPickerView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflates into this view; every lookup below depends on the ids in input_picker_layout.
	 */
	private void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.input_picker_layout, this);
		firstRow = (LinearLayout) findViewById(R.id.tape_first_row_layout);
		secondRow = (RelativeLayout) findViewById(R.id.tape_second_row_layout);
		valuePickerView = (ValuePickerView) findViewById(R.id.value_picker);
		label = (TextView) findViewById(R.id.tape_measure_property);
		valueView = (TextView) findViewById(R.id.tape_value);
		pencil = findViewById(R.id.tape_pencil);

		// Captured so the anonymous listeners pass the tape, not themselves.
		final InputPickerView<ValueType> picker = this;

		valuePickerView.setOnPositionChangedListener(new ValuePickerView.OnPositionChangedListener() {
			@Override
			public void onPositionChanged(int newPosition, View newSelection) {
				// The first settled change replaces the pencil with the value.
				if (!hasUserSetValue) {
					showValueView();
				}
				hasUserSetValue = true;
				// setValuePickerAdapter must be called before the picker can move, because this
				// reads from the adapter.
				valueView.setText(String.format(formatString, numberPickerAdapter.getValueAt(newPosition)));
				if (valueChangedListener != null) {
					valueChangedListener.onValueChanged(picker, numberPickerAdapter.getValueAt(newPosition));
				}
			}
		});

		valuePickerView.setOnPositionChangingListener(new ValuePickerView.OnPositionChangingListener() {
			@Override
			public void onPositionChanging(int newPosition, View newSelection) {
				// While scrolling, only the text updates. Listeners and hasUserSetValue wait for
				// the settled change.
				valueView.setText(String.format(formatString, numberPickerAdapter.getValueAt(newPosition)));
			}
		});

		valuePickerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (layoutChangedListener != null) {
					layoutChangedListener.onLayoutChanged(picker);
				}
			}
		});

		firstRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When disabled, clicks do not toggle the tape; they go to this view's own click
				// handling instead.
				if (isEnabled()) {
					changeClosedState();
				} else {
					performClick();
				}
			}
		});
	}

	/**
	 * sets the label in the tape
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label.setText(label);
	}

	/**
	 * sets the adapter for the internal ValuePickerView
	 * 
	 * @param numberPickerAdapter
	 *            the ValuePickerAdapter that this tape will display
	 */
	public void setValuePickerAdapter(ValuePickerAdapter<ValueType, ?> numberPickerAdapter) {
		this.numberPickerAdapter = numberPickerAdapter;
		valuePickerView.swapAdapter(numberPickerAdapter, false);
	}

	/**
	 * sets the way that the value is formatted by the tape, works on most objects that can be run through
	 * String.format correctly
	 * 
	 * @param formatString
	 */
	public void setFormatting(String formatString) {
		this.formatString = formatString;
	}

	/**
	 * @return the current selected value
	 */
	public ValueType getValue() {
		// A position of -1 means nothing is selected, so this returns null.
		return valuePickerView.getCurrentSelectedPosition() == -1 ? null : numberPickerAdapter
				.getValueAt(valuePickerView.getCurrentSelectedPosition());
	}

	/**
	 * 
	 * appropriately sets the value of an input tape respecting whether the tape is open or closed as well as making
	 * sure the number is formatted correctly in the case of a closed tape
	 */
	public void setValue(ValueType value) {
		// While enabled this only scrolls. When disabled the tape is closed, so the formatted
		// value is set here and shown.
		valuePickerView.scrollToPosition(numberPickerAdapter.getPositionForValue(value));
		if (!isEnabled()) {
			valueView.setText(String.format(formatString, value));
			showValueView();
		}
	}

	/**
	 * 
	 * unconditionally sets the value of an input tape no matter if the tape is open or closed as well as making sure
	 * the number is formatted correctly
	 */
	public void forceSetValue(ValueType value) {
		// Unlike setValue, this writes the text whether or not the tape is enabled. It does not
		// set hasUserSetValue.
		valuePickerView.scrollToPosition(numberPickerAdapter.getPositionForValue(value));
		valueView.setText(String.format(formatString, value));
		showValueView();
	}

	/**
	 * @return whether or not the tape is closed
	 */
	public boolean isTapeClosed() {
		// The closed state comes only from the second row's visibility; there is no separate flag.
		return secondRow.getVisibility() == View.GONE;
	}

	/**
	 * 
	 * opens or closes the tape
	 * 
	 * @param closed
	 *            whether or not the tape should be closed
	 */
	public void setClosed(boolean closed) {
		if (closed) {
			secondRow.setVisibility(View.GONE);
		} else {
			secondRow.setVisibility(View.VISIBLE);
		}
		// The listener is notified on every call, even when the state did not change.
		if (listener != null) {
			listener.onClosedStateChanged(this, closed);
		}

	}

	/**
	 * toggles the open or closed state of the tape
	 */
	public void changeClosedState() {
		setClosed(!isTapeClosed());
	}

	/**
	 * 
	 * sets a listener to notify on the change of the open or closed state of the tape
	 * 
	 * @param listener
	 */
	public void setClosedStateListener(InputPickerView.ClosedStateListener listener) {
		this.listener = listener;
	}

	/**
	 * sets a listener to notify on the change of the selected value in the tape
	 * 
	 * @param valueChangedListener
	 */
	public void setValueChangedListener(InputPickerView.OnValueChangedListener<ValueType> valueChangedListener) {
		this.valueChangedListener = valueChangedListener;
	}

	/**
	 * sets a listener to notify when the ValuePickerView in the tape changes layout
	 * 
	 * @param layoutChangedListener
	 */
	public void setLayoutChangedListener(InputPickerView.OnLayoutChangedListener layoutChangedListener) {
		this.layoutChangedListener = layoutChangedListener;
	}

	/**
	 * stops this tape from notifying clients when the layout changes
	 */
	public void removeLayoutChangedListener() {
		layoutChangedListener = null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling hides the pencil and forces the tape closed, which notifies the listener.
		// Enabling never reopens the tape; it shows the pencil only if the tape is closed and has
		// no user value.
		super.setEnabled(enabled);
		if (!enabled) {
			pencil.setVisibility(View.GONE);
			setClosed(true);
		} else if (isTapeClosed() && !hasUserSetValue()) {
			showPencil();
		}
	}

	/**
	 * @return whether this input tape has had a value set by the user
	 */
	public boolean hasUserSetValue() {
		return hasUserSetValue;
	}

	/**
	 * makes the tape display the selected value, useful for forcing a tape to show it's proper value when it is enabled
	 */
	public void showValueView() {
		// Pencil and value are shown one at a time, never together.
		pencil.setVisibility(View.GONE);
		valueView.setVisibility(View.VISIBLE);
	}

	private void showPencil() {
		pencil.setVisibility(View.VISIBLE);
		valueView.setVisibility(View.GONE);
	}
}
