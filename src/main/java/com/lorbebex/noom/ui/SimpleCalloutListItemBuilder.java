/*
 * Builds one callout item from a single inflated row. The with methods fill in an image, a label
 * and an action, each returning the builder for chaining. build then wraps the row and the action
 * as a CalloutList item.
 */
package com.lorbebex.noom.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

public class SimpleCalloutListItemBuilder {

	private final View rootView;
	private final ImageView imageView;
	private final Context context;
	private final TextView labelView;
	private final ImageView roundedImageView;
	/**
	 * It is read when the item is clicked rather than when it is built, so a listener set after
	 * build still takes effect.
	 */
	private View.OnClickListener clickListener;

	public SimpleCalloutListItemBuilder(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		this.context = context;
		this.rootView = inflater.inflate(R.layout.callout_simple_item, null);
		this.imageView = (ImageView) this.rootView.findViewById(R.id.callout_item_image);
		this.roundedImageView = (ImageView) this.rootView.findViewById(R.id.callout_item_image_round);
		this.labelView = (TextView) this.rootView.findViewById(R.id.callout_item_label);
	}

	public SimpleCalloutListItemBuilder withRoundedImage(String imageURL, @DrawableRes int placeholder) {
		// A null or empty URL leaves the rounded image view as the layout defines it. Otherwise
		// the image is loaded square at spacing_xxlarge, center-cropped, with the placeholder
		// shown while it loads.
		if (!StringUtils.isEmpty(imageURL)) {
			PicassoImageLoader.getPicasso(context).load(imageURL)
					.resizeDimen(R.dimen.spacing_xxlarge, R.dimen.spacing_xxlarge)
					.centerCrop()
					.placeholder(placeholder)
					.into(roundedImageView);

			roundedImageView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public SimpleCalloutListItemBuilder withImage(@DrawableRes int imageResId) {
		this.imageView.setImageResource(imageResId);
		this.imageView.setVisibility(View.VISIBLE);
		return this;
	}

	public SimpleCalloutListItemBuilder hideImage() {
		// INVISIBLE keeps the image's space, so labels stay aligned with rows that do have images.
		this.imageView.setVisibility(View.INVISIBLE);
		return this;
	}


	public SimpleCalloutListItemBuilder withLabel(@StringRes int labelResId) {
		return withLabel(this.context.getString(labelResId));
	}

	public SimpleCalloutListItemBuilder withLabel(String label) {
		this.labelView.setText(label);
		return this;
	}

	/**
	 * This and withListener share one field, so the last call wins.
	 */
	public SimpleCalloutListItemBuilder withLaunchIntent(final Intent launchIntent) {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(launchIntent);
			}
		};
		return this;
	}

	public SimpleCalloutListItemBuilder withListener(final View.OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public CalloutList.CalloutItem build() {
		// Every item built from one builder returns the same row view.
		return new CalloutList.CalloutItem() {
			@Override
			public View getItemView() {
				return rootView;
			}

			@Override
			public boolean onItemClick() {
				boolean itemClicked = false;

				if (clickListener != null) {
					// The listener gets a null view. Returning true only when an action exists
					// makes CalloutList close after running it.
					clickListener.onClick(null);
					itemClicked = true;
				}

				return itemClicked;
			}
		};
	}
}
