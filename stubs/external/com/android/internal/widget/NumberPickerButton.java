// Stand-in for the project's copy of the platform's old internal NumberPickerButton (the copy is not in
// the sources): a NumberPicker's step button; releasing it stops the picker's repeated stepping.
package external.com.android.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

public class NumberPickerButton extends Button {
    private NumberPicker numberPicker;

    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberPicker(NumberPicker picker) {
        numberPicker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (numberPicker != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            numberPicker.cancelRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (numberPicker != null && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            numberPicker.cancelRepeat();
        }
        return super.onKeyUp(keyCode, event);
    }
}
