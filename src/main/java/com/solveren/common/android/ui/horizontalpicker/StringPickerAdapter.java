/*
 * Backs a picker with a list of text labels, one cell per label, where each position's value is
 * the label itself. The labels come from a given list, from string resources resolved once at
 * construction, or from setLabels in a subclass.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of string labels in a picker view. Supports passing in a list of string labels
 * or a list of string resource ids.
 */
public class StringPickerAdapter extends ValuePickerAdapter<String, StringPickerAdapter.ViewHolder> {

    private List<String> labels;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public ViewHolder(TextView v) {
            super(v);

            labelView = v;
        }
    }

    /**
     * Leaves labels null, so a subclass must call setLabels before the adapter is bound or asked
     * for counts or values.
     */
    protected StringPickerAdapter() {
    }

    protected void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public StringPickerAdapter(List<String> labels) {
        // Keeps the caller's list itself rather than a copy.
        this.labels = labels;
    }

    public StringPickerAdapter(Context context, List<Integer> labelIds) {
        this.labels = new ArrayList<>(labelIds.size());

        for (int labelId : labelIds) {
            labels.add(context.getString(labelId));
        }
    }

    public int getPositionForString(String value) {
        // indexOf returns -1 when the label is absent and the first match when labels repeat;
        // getPositionForValue gives the same result.
        return labels.indexOf(value);
    }

    @Override
    public StringPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of this layout must be a TextView for the cast to succeed.
        TextView labelView = (TextView) TextView.inflate(parent.getContext(), R.layout.string_picker_text_view, null);

        return new StringPickerAdapter.ViewHolder(labelView);
    }

    @Override
    public void onBindViewHolder(StringPickerAdapter.ViewHolder holder, int position) {
        holder.labelView.setText(labels.get(position));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public String getValueAt(int position) {
        return labels.get(position);
    }

    @Override
    public int getPositionForValue(String value) {
        return labels.indexOf(value);
    }
}
