// Stand-in for the project's copy of the platform's old internal NumberPicker widget (the copy is not in
// the sources): a row of decrement button, editable value, unit label and increment button. A click
// steps the value by one within its range; holding a button repeats the step every "speed" ms until
// the button is released. Typed text is read back through getSelectedPos.
package external.com.android.internal.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.resources.R;

public class NumberPicker extends LinearLayout {

    public interface Formatter {
        String toString(int value);
    }

    private final EditText text;
    private Formatter formatter;
    private int start;
    private int end;
    private int current;
    private long speed = 300;
    private int repeatStep;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (repeatStep != 0) {
                changeCurrent(current + repeatStep);
                postDelayed(this, speed);
            }
        }
    };

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        addButton(R.id.decrement, "\u2212", -1);
        text = new EditText(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commitText();
                }
            }
        });
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                commitText();
                return false;
            }
        });
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView unit = new TextView(context);
        unit.setId(R.id.unit_id);
        addView(unit);
        addButton(R.id.increment, "+", 1);
        updateView();
    }

    private void addButton(int id, String label, final int step) {
        NumberPickerButton button = new NumberPickerButton(getContext(), null);
        button.setId(id);
        button.setText(label);
        button.setNumberPicker(this);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commitText();
                changeCurrent(current + step);
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                commitText();
                repeatStep = step;
                post(repeater);
                return true;
            }
        });
        addView(button);
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        updateView();
    }

    /** Milliseconds between steps while a button is held. */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setInputFilterArray(InputFilter[] filters) {
        text.setFilters(filters);
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        current = clamp(current);
        updateView();
    }

    public void setCurrent(int current) {
        this.current = clamp(current);
        updateView();
    }

    public int getCurrentValue() {
        return current;
    }

    protected String formatNumber(int value) {
        return formatter != null ? formatter.toString(value) : String.valueOf(value);
    }

    /** The value that typed text stands for. */
    protected int getSelectedPos(String str) {
        return Integer.parseInt(str);
    }

    void cancelRepeat() {
        repeatStep = 0;
        removeCallbacks(repeater);
    }

    private void changeCurrent(int value) {
        current = clamp(value);
        updateView();
    }

    private void commitText() {
        String str = text.getText().toString();
        if (!str.equals(formatNumber(current))) {
            try {
                changeCurrent(getSelectedPos(str));
            } catch (NumberFormatException e) {
                updateView();
            }
        }
    }

    /**
     * Out-of-range values stop at the nearest end in this stub: with a range of 1 to 12, stepping
     * up from 12 stays at 12, whereas the platform's old internal NumberPicker wraps round, so 12
     * plus one gives 1.
     */
    private int clamp(int value) {
        return Math.max(start, Math.min(end, value));
    }

    private void updateView() {
        text.setText(formatNumber(current));
    }
}
