/*
 * Stacks picker rows vertically with a divider between neighbours and keeps a single selected row.
 * Each row is tagged with its index when it is added; a click reads that tag back and goes through
 * setSelected, which updates every row's selection, notifies the listener and stores the index.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorbebex.resources.R;

import java.util.ArrayList;

public class VerticalPickerWithDividers extends TableLayout implements View.OnClickListener {
    private final ArrayList<VerticalPickerItemView> items;
    private OnPickerSelectionChangedListener listener;

    /**
     * Starts at -1, so a first click on any item, item 0 included, selects it.
     */
    private int selectedIndex = -1;

    public VerticalPickerWithDividers(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(TableLayout.VERTICAL);
        items = new ArrayList<VerticalPickerItemView>();
    }

    public VerticalPickerWithDividers(Context context) {
        this(context, null);
    }

    public void addItem(int textResID) {
        VerticalPickerItemView newItem = VerticalPickerItemView
                .getVerticalPickerItemWithIconAndText(getContext(), textResID);
        TableRow.LayoutParams p = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        newItem.setLayoutParams(p);

        // The tag is the row's index as text, so the first row is "0", and onClick parses it back.
        newItem.setTag(String.valueOf(items.size()));
        items.add(newItem);

        // A divider goes before every row but the first, so three rows get two dividers.
        if (items.size() > 1) {
            addView(getDividerView(getContext()));
        }

        addView(newItem);

        newItem.setOnClickListener(this);
    }

    public void setOnPickerSelectedChangedListener(OnPickerSelectionChangedListener listener) {
        this.listener = listener;
    }

    private View getDividerView(Context context) {
        View view = new View(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.line_thickness));
        view.setBackgroundResource(R.color.grey);
        view.setLayoutParams(p);

        return view;
    }

    public void setSelected(int index) {
        // Out-of-range indexes, -1 included, are ignored without changing the selection or
        // notifying the listener.
        if (index < items.size() && index >= 0) {
            for (VerticalPickerItemView view : items) {
                view.setSelected(false);
            }

            items.get(index).setSelected(true);
            if (listener != null) {
                listener.onPickerSelectionChanged(index);
            }

            // Stored after the listener runs, so a listener that calls getSelected still sees the
            // previous index.
            selectedIndex = index;
        }
    }

    public int getSelected() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        int index = Integer.parseInt((String) v.getTag());
        // Clicking the row that is already selected does nothing, while calling setSelected
        // directly with that index still notifies the listener.
        if (index != selectedIndex) {
            setSelected(index);
        }
    }

    public interface OnPickerSelectionChangedListener {
        public abstract void onPickerSelectionChanged(int index);
    }
}
