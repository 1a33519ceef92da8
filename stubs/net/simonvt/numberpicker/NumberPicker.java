// Stand-in for the android-numberpicker backport's NumberPicker (not served): the platform NumberPicker,
// with the backport's own value-change listener type.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnValueChangeListener onValueChangeListener;

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        onValueChangeListener = listener;
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /** Sets the value and, when it changed, tells the listener as a user change would. */
    public void setValueAndNotify(int value) {
        int oldVal = getValue();
        setValue(value);
        if (onValueChangeListener != null && getValue() != oldVal) {
            onValueChangeListener.onValueChange(this, oldVal, getValue());
        }
    }
}
