/*
 * A row of text segments that allows at most one selection. The constructor inflates an empty
 * container. initWithItems then adds one unselected segment per string resource and clears the
 * selection. A tap maps the tapped child to its index, restyles the old and new segments, and
 * notifies the listener.
 */
package com.lorbebex.noom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.ArrayList;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {

	private LinearLayout itemsContainer;
	private OnClickListener listener;
	/**
	 * It is -1 when no segment is selected.
	 */
	private int currentSelectedIndex;
	/**
	 * These default style resources are fixed. Selected segments use the primary color behind
	 * white text.
	 */
	private int unselectedBackgroundColorId = R.drawable.rectangle_transparent;
	private int unselectedTextColorId = R.color.primary_color;
	private int selectedBackgroundColorId = R.color.primary_color;
	private int selectedTextColorId = R.color.white;
	private Context context;

	public SegmentedControl(Context context) {
		super(context);
		init(context);
	}

	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SegmentedControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.segmented_control_layout, this);

		itemsContainer = (LinearLayout) findViewById(R.id.segmented_control_container);
	}

	/**
	 * Each element is a string resource id. Child i is the view just inflated only if the
	 * container held no children before this call.
	 */
	public void initWithItems(ArrayList<Integer> items) {
		for (int i = 0; i < items.size(); i++) {
			int item = items.get(i);

			// View.inflate attaches the new item to the container and returns the container, so
			// the item is fetched by index.
			inflate(context, R.layout.segmented_control_item_layout, itemsContainer);
			CustomFontView itemView = (CustomFontView) itemsContainer.getChildAt(i);
			itemView.setText(item);
			itemView.setTextColorId(unselectedTextColorId);
			itemView.setBackgroundResource(unselectedBackgroundColorId);
			itemView.setOnClickListener(this);
		}

		currentSelectedIndex = -1;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void selectItem(int itemIndex) {
		// Selecting the current index changes nothing. For example, with 0 selected, selecting 2
		// styles child 2 as selected, resets child 0 and stores 2.
		if (itemIndex != currentSelectedIndex) {
			CustomFontView targetItem = (CustomFontView) itemsContainer.getChildAt(itemIndex);
			targetItem.setBackgroundResource(selectedBackgroundColorId);
			targetItem.setTextColorId(selectedTextColorId);

			if (currentSelectedIndex != -1) {
				CustomFontView currentSelectedItem = (CustomFontView) itemsContainer.getChildAt(currentSelectedIndex);
				currentSelectedItem.setBackgroundResource(unselectedBackgroundColorId);
				currentSelectedItem.setTextColorId(unselectedTextColorId);
			}

			currentSelectedIndex = itemIndex;
		}
	}

	@Override
	public void onClick(View view) {
		int itemIndex = itemsContainer.indexOfChild(view);
		selectItem(itemIndex);

		// The listener is told even when the tapped segment was already selected.
		if (listener != null) {
			listener.onItemSelected(itemIndex);
		}
	}

	public interface OnClickListener {
		public void onItemSelected(int itemIndex);
	}
}
