/*
 * Shows a full-screen, transparent popup that holds a list of callout items, with an arrow tip
 * pointing at the view that triggered it. The constructor builds the popup, the adapter and the
 * inflated content, and then shows the popup at once, so callers never call show themselves.
 * Tapping the dimmed background dismisses the popup. Tapping an item asks that item to handle the
 * click, and the popup closes only when the item returns true. Every dismissal is passed to the
 * optional event adapter, which acts as the popup's dismiss listener.
 */
package com.lorbebex.noom.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.resources.R;

public class CalloutList {

	private Context context;

	private PopupWindow popup;

	private View contentView;

	private CalloutListAdapter listAdapter;

	/**
	 * May be null. It is passed straight to the popup as its dismiss listener.
	 */
	private CalloutListEventAdapter listener;

	/**
	 * Setting this member to "false" should be used when working on full screen activities, where the Activity doesn't work as status bar wrapper and don't generate wrapping padding.
	 * Without this boolean, the callout is positioned wrongly because it takes into account the status bar size.
	 */
	private boolean isStatusBarVisible;

	public CalloutList(Context context, View triggeringView, CalloutItem[] items, CalloutListEventAdapter listener) {
		this(context, triggeringView, items, listener, true);
	}

	/**
	 * The listener must be assigned before createPopupWindow, which reads it. The adapter must
	 * exist before createContentView, which attaches it to the list.
	 */
	public CalloutList(Context context, View triggeringView, CalloutItem[] items, CalloutListEventAdapter listener, boolean isStatusBarVisible) {
		this.context = context;
		this.listener = listener;
		this.isStatusBarVisible = isStatusBarVisible;

		this.popup = createPopupWindow();
		this.listAdapter = new CalloutListAdapter(context, items);
		this.contentView = createContentView();
		show(triggeringView);
	}

	public CalloutList(Context context, View triggeringView, CalloutItem[] items) {
		this(context, triggeringView, items, null);
	}

	private PopupWindow createPopupWindow() {
		PopupWindow popupWindow = new PopupWindow(context);
		// The popup covers the whole window so the dim background can catch outside taps. The
		// transparent background lets the layout draw the dimming itself.
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(listener);

		return popupWindow;
	}

	private View createContentView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contents = inflater.inflate(R.layout.callout_layout, null);

		contents.findViewById(R.id.dim_background).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});

		ListView listView = (ListView) contents.findViewById(R.id.list);
		if (AndroidVersionUtils.isVersionLollipopOrHigher()) {
			listView.setClipToOutline(true);
		}
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalloutItem item = listAdapter.getItem(position);
				onCalloutItemClicked(item);
			}
		});

		return contents;
	}

	private void onCalloutItemClicked(CalloutItem item) {
		// Items that return false, such as ones with no action, leave the callout open.
		if (item.onItemClick()) {
			hide();
		}
	}

	private void show(final View triggeringView) {
		popup.setContentView(contentView);

		// calculate the the top tip horizontal position
		// and the the bottom tip horizontal position
		final int[] p = new int[2];
		triggeringView.getLocationInWindow(p);
		final int anchorX = p[0];
		final int anchorY = p[1];
		// The anchor's top edge picks the side. With a screen height of 1920, an anchor at y 900
		// is in the upper half, so the list opens below it; an anchor at y 1000 is not, so the
		// list opens above it.
		final boolean isInUpperHalf = anchorY < DensityUtils.SCREEN_HEIGHT / 2;
		final View tooltip = isInUpperHalf ? contentView.findViewById(R.id.callout_top_tip) : contentView.findViewById(R.id.callout_bottom_tip);
		tooltip.setVisibility(View.VISIBLE);
		final View container = contentView.findViewById(R.id.callout_container);
		final View listView = contentView.findViewById(R.id.list);

		LinearLayout.LayoutParams tooltipParams = (LinearLayout.LayoutParams) tooltip.getLayoutParams();
		FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
		LinearLayout.LayoutParams listViewParams = (LinearLayout.LayoutParams) listView.getLayoutParams();

		final int anchorCenter = anchorX + triggeringView.getWidth() / 2;
		// The tip's width is unknown before layout, so its left edge first sits at the anchor's
		// center and is shifted after layout.
		tooltipParams.leftMargin = anchorCenter;

		if (isInUpperHalf) {
			final int statusBarHeight = isStatusBarVisible ? ViewUtils.getStatusBarHeight(context) : 0;
			// Window coordinates include the status bar while the popup content does not, so its
			// height is subtracted. For example, anchorY 200, a status bar of 50 and an anchor
			// height of 40 give a top margin of 190, which puts the tip at the anchor's bottom
			// edge.
			tooltipParams.topMargin = anchorY - statusBarHeight + triggeringView.getHeight();
			containerParams.gravity = Gravity.TOP;
			listViewParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.spacing_xsmall);
		} else {
			// This measures from the screen bottom up to the anchor's top. For example, 1920 -
			// 1500 gives 420, so the tip sits just above the anchor.
			tooltipParams.bottomMargin = DensityUtils.SCREEN_HEIGHT - anchorY;
			containerParams.gravity = Gravity.BOTTOM;
			listViewParams.topMargin = (int) context.getResources().getDimension(R.dimen.spacing_xsmall);
		}

		tooltip.setLayoutParams(tooltipParams);
		container.setLayoutParams(containerParams);
		listView.setLayoutParams(listViewParams);

		ViewUtils.setOnLayoutDoneListener(tooltip, new ViewUtils.OnLayoutDoneListener() {

			@Override
			public void onLayoutDone(View view) {
				final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
				// This centers the tip on the anchor. With anchorX 100 and an anchor width of 40,
				// the center is 120, and a tip 20 wide ends up with a left margin of 110.
				final int newAnchorX = anchorCenter - view.getWidth() / 2;
				layoutParams.setMargins(newAnchorX, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
				view.setLayoutParams(layoutParams);
			}
		});

		popup.showAtLocation(triggeringView, Gravity.NO_GRAVITY, 0, 0);
	}

	public void hide() {
		// The isShowing check makes repeated calls, such as a background tap after an item already
		// closed the popup, do nothing.
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	private static class CalloutListAdapter extends ArrayAdapter<CalloutItem> {

		public CalloutListAdapter(Context context, CalloutItem[] objects) {
			// The layout resource is 0 because getView is overridden and never inflates one.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CalloutItem item = getItem(position);

			// Each item supplies its own view. convertView is ignored, so rows are not recycled.
			return item.getItemView();
		}
	}

	/**
	 * Its callback does nothing. Subclass it and override onDismiss to react when the callout
	 * closes.
	 */
	public static class CalloutListEventAdapter implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
		}
	}

	public static interface CalloutItem {
		public View getItemView();

		/**
		 * Called when this item has been clicked. Returns true if the item handled the click, which closes the callout,
		 * and false otherwise.
		 */
		public boolean onItemClick();
	}
}
