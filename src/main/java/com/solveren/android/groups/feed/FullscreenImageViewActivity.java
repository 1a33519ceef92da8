/*
 * Shows one image full screen. It loads the URL given as the INTENT_EXTRA_URL extra into the
 * layout's image view with the shared Picasso instance; without that extra the layout appears with
 * no image loaded.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.widget.ImageView;

import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.squareup.picasso.Picasso;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

public class FullscreenImageViewActivity extends BaseFragmentActivity
{
	/**
	 * Intent extra key that callers must use for the image URL.
	 */
	public static final String INTENT_EXTRA_URL = "URL";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_post_image_fullscreen);
		if(getIntent().hasExtra(INTENT_EXTRA_URL))
		{
			String url = getIntent().getExtras().getString(INTENT_EXTRA_URL);
			ImageView postImage = (ImageView)findViewById(R.id.groups_fullscreen_image);
			Picasso picasso = PicassoImageLoader.getPicasso(this);
			picasso.load(url).into(postImage);
		}
	}
}
