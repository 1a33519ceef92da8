/*
 * Shows one chat image inside a bubble. setUrl first hides the image view behind a colored
 * placeholder, then starts a Picasso load into a RoundedImageView. On success the image is
 * revealed and a tap opens FullscreenImageViewActivity; on failure the placeholder is turned into
 * an error icon. When a tip is wanted, the loaded drawable is kept in imageDrawable, and onLayout
 * asks the TipDrawable child to render from its bitmap once the view has a nonzero size that
 * differs from the last one recorded. The placeholder and error states reuse the same two
 * placeholder image views.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solveren.android.groups.feed.FullscreenImageViewActivity;
import com.squareup.picasso.Callback;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

public class BubbleImage extends RelativeLayout {

    private RoundedImageView imageView;

    private TipDrawable tip;

    private ImageView placeholderView;

    private ImageView placeholderViewTip;

    /**
     * Non-null only after a successful load made with showTip true, and cleared by setUrl;
     * onLayout renders the tip only while it is set.
     */
    private Drawable imageDrawable;

    /**
     * Kept so the click listener opens the fullscreen view with the URL of the most recent load.
     */
    private String imageUrl;

    // keep track of the width and height of the view to avoid unnecessary re-renders of the tip
    private int width;
    private int height;

    public BubbleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the inflated children are looked up before any setter can
     * use the fields.
     */
    private void init() {
        LayoutInflater myInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myInflater.inflate(R.layout.bubble_image, this, true);
        imageView = (RoundedImageView) findViewById(R.id.bubble_image_main_image);
        tip = (TipDrawable) findViewById(R.id.bubble_image_tip);
        placeholderView = (ImageView) findViewById(R.id.message_photo_placeholder_view);
        placeholderViewTip = (ImageView) findViewById(R.id.message_photo_placeholder_view_tip);
    }

    public BubbleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public BubbleImage(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // While loading, after a failure, or when no tip was asked for, nothing is rendered and
        // the recorded size stays as it was.
        if (imageDrawable != null) {
            int newHeight = getHeight();
            // A change of height or width triggers a re-render of the tip.
            if (newHeight != height || getWidth() != width) {
                // the tip needs the final dimensions of the view, which are only known after layout
                width = getWidth();
                height = newHeight;
                // A zero dimension, such as a view not yet measured, is still recorded but skips
                // the render.
                if (width > 0 && height > 0) {
                    // The cast relies on RoundedImageView holding a RoundedDrawable, whose source
                    // bitmap is what the tip is drawn from.
                    RoundedDrawable bubbleImageDrawable = (RoundedDrawable)imageView.getDrawable();
                    tip.render(width, height, bubbleImageDrawable.getSourceBitmap());
                }
            }
        }
    }

    public void setUrl(String imageUrl, final boolean showTip, final boolean isUser) {
        this.imageUrl = imageUrl;
        // Clearing the old drawable stops onLayout from drawing a tip from the previous image
        // while the new one loads.
        imageDrawable = null;
        setVisibility(View.VISIBLE);
        showPlaceholder(showTip, isUser);
        Callback scaleTypeCallback = new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                // Picasso has already placed the drawable in the image view, so it is read back
                // from there.
                setImage(imageView.getDrawable(), showTip);
            }

            @Override
            public void onError() {
                showErrorView(showTip);
            };
        };
        // noPlaceholder leaves the image view empty during the load, so only this view's own
        // placeholder views show.
        PicassoImageLoader.getPicasso(getContext()).load(imageUrl)
        .noPlaceholder()
        .into(imageView, scaleTypeCallback);
    }
    
    private void setImage(Drawable drawable, boolean showTip) {
        placeholderView.setVisibility(View.GONE);
        placeholderViewTip.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {                
                Intent intent = new Intent(getContext(), FullscreenImageViewActivity.class);
                intent.putExtra("URL", imageUrl);
                getContext().startActivity(intent);
            }
        });
        // Storing the drawable does not render anything itself; the tip is drawn on a later
        // onLayout pass.
        if (showTip) {
            imageDrawable = drawable;
        }
    }

    /**
     * Picks placeholder and tip colors by sender: isUser selects the user variants, otherwise the
     * other-party variants.
     */
    public void showPlaceholder(boolean showTip, boolean isUser) {
        imageView.setVisibility(View.GONE);
        int placeholderViewResource = R.drawable.message_photo_placeholder_other;
        int tipDrawableResource = R.drawable.rounded_rectangle_sun_lightest;
        if (isUser) {
            placeholderViewResource = R.drawable.message_photo_placeholder_user;
            tipDrawableResource = R.drawable.rounded_rectangle_pbr_light ;
        }
        placeholderView.setImageResource(placeholderViewResource);
        placeholderView.setBackgroundResource(tipDrawableResource);
        placeholderView.setVisibility(View.VISIBLE);
        // Without showTip, the visibility of the tip placeholder is not changed here.
        if (showTip) {
            int tipBackgroundResource = R.drawable.bubble_tip_sun_lightest;
            if (isUser) {
                tipBackgroundResource = R.drawable.bubble_tip_pbr_light;
            }
            placeholderViewTip.setImageResource(tipBackgroundResource);
            placeholderViewTip.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reuses the placeholder views with an error icon and an error-colored background, so it can
     * follow either the placeholder or the loaded image.
     */
    public void showErrorView(boolean showTip) {
        imageView.setVisibility(View.GONE);
        placeholderView.setImageResource(R.drawable.chat_photo_upload_error_icon); 
        placeholderView.setBackgroundResource(R.drawable.rounded_rectangle_watermelon);
        placeholderView.setVisibility(View.VISIBLE);
        if (showTip) {
            placeholderViewTip.setImageResource(R.drawable.bubble_tip_watermelon);
            placeholderViewTip.setVisibility(View.VISIBLE);
        }
    }
}
