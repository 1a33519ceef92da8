/*
 * Shows a list of string resource IDs as text rows in a RecyclerView, one row per ID.
 */
package com.solveren.android.foodlogging.recipes;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbebex.resources.R;

import java.util.List;

public class RecipeFilterAdapter extends RecyclerView.Adapter<RecipeFilterAdapter.ViewHolder> {
    /**
     * Holds string resource IDs; the caller's list is kept as given, not copied.
     */
    private List<Integer> labels;

    public RecipeFilterAdapter(List<Integer> labelList) {
        labels = labelList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public ViewHolder(TextView v) {
            super(v);
            labelView = v;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's own layout parameters are not applied; the
        // minimum height is set by hand instead.
        TextView tv = (TextView) TextView.inflate(parent.getContext(), R.layout.recipe_search_filter_text_item, null);
        tv.setMinimumHeight(parent.getResources().getDimensionPixelSize(R.dimen.filter_selector_height));
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setText(int) looks up the string resource, so every entry must be a valid string ID.
        holder.labelView.setText(labels.get(position));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
