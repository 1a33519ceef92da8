package com.solveren.common.android.ui.horizontalpicker;

import android.support.v7.widget.RecyclerView;

/**
 * Base class for a picker data source.
 *
 * The picker contains horizontally scrolling labels. The adapter is responsible for converting
 * a position on this scrolling container to a value.
 */

public abstract class ValuePickerAdapter<ValueType, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    /**
     * Get the value for the item at a particular position.
     *
     * @param position  Relative position in the list
     * @return          Label at position
     */
    public abstract ValueType getValueAt(int position);

    /**
     * Get the position corresponding to a particular value.
     *
     * @param value  Value of label to find in the list
     * @return       Relative position for value, -1 if not found
     */
    public abstract int getPositionForValue(ValueType value);
}
