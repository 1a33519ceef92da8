/*
 * ArrayAdapter that draws DebugItem entries as either a header or a clickable row. It uses two
 * view types so that recycled views are only reused for the same kind of entry. Each view's tag is
 * set to the item's title resource id, which AbstractDebugFragment.onItemClick reads back to
 * identify the tap.
 */
package com.solveren.wlc.ui.debug;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbebex.resources.R;

import java.util.List;

public class DebugAdapter extends ArrayAdapter<DebugAdapter.DebugItem> {

    private final LayoutInflater inflater;

    public static class DebugItem {
        private boolean isHeaderItem;

        @StringRes
        private int titleResId;

        /**
         * titleResId is both the text shown and the key used to identify the row when it is
         * clicked.
         */
        protected DebugItem(boolean isHeaderItem, @StringRes int titleResId) {
            this.isHeaderItem = isHeaderItem;
            this.titleResId = titleResId;
        }

        protected boolean getIsHeaderItem() {
            return isHeaderItem;
        }

        @StringRes
        protected int getTitle() {
            return titleResId;
        }
    }

    public DebugAdapter(Context context, List<DebugItem> objects) {
        // Passes resource 0 because getView inflates its own layouts.
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DebugItem item = getItem(position);
        // Inflation happens only when there is no convertView to reuse. Reusing it without
        // checking its kind relies on getItemViewType, which keeps header views and row views
        // apart. Both layouts must contain debug_row_title.
        if (view == null) {
            if (item.getIsHeaderItem()) {
                view = inflater.inflate(R.layout.debug_header_layout, null);
            } else {
                view = inflater.inflate(R.layout.debug_row_layout, null);
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.debug_row_title);
        textView.setText(item.getTitle());

        // The tag is stored as a boxed Integer, and onItemClick casts it back to Integer, so it
        // must stay an int resource id.
        view.setTag(item.getTitle());
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        DebugAdapter.DebugItem item = getItem(position);
        // Headers report as disabled, so the list does not deliver clicks for them.
        return !item.getIsHeaderItem();
    }
    //============================================================================================
    // UI Type Methods
    //============================================================================================

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        DebugItem item = getItem(position);
        ViewType type = item.getIsHeaderItem() ? ViewType.HEADER_TYPE : ViewType.ROW_TYPE;
        // The ordinals 0 and 1 stay below getViewTypeCount, because both are taken from the same
        // enum.
        return type.ordinal();
    }

    public static enum ViewType {
        HEADER_TYPE, ROW_TYPE
    }

}
