/*
 * A custom view that draws a horizontally mirrored, scaled copy of a bitmap combined with a fixed
 * mask image. render must be called before the view can draw anything, because onDraw paints
 * nothing until isReady is set. onLayout records the view's top margin, and onDraw uses it to
 * shift the image up by that amount.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorbebex.resources.R;

public class TipDrawable extends View {
	
	private Paint maskPaint;
	private Paint imagePaint;
	private Matrix matrix;
	private Bitmap maskBitmap;
	private Bitmap imageBitmap;
	private int width;
	private int marginTop;
	private boolean isReady = false;
	
	public TipDrawable(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	  init();
	}
	
	public TipDrawable(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  init();
	}
	
	public TipDrawable(Context context) {
	  super(context);
	  init();
	}
	
	private void init() {		
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_tip_pbr);
		maskPaint = new Paint();
		// CLEAR wipes the canvas pixels wherever the mask bitmap is drawn.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		imagePaint = new Paint();
		// DST_OVER paints the image underneath whatever the canvas already holds.
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		matrix = new Matrix();
		// A scale of -1 on x mirrors the image left to right when render builds the bitmap.
		matrix.preScale(-1.0f, 1.0f);		
	}
	
	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom){
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			// The cast requires the parent to supply MarginLayoutParams; any other kind throws
			// ClassCastException.
			ViewGroup.MarginLayoutParams layoutParams = ViewGroup.MarginLayoutParams.class.cast(this.getLayoutParams());
			marginTop = layoutParams.topMargin;
		}
	}
	
	public void render(int width, int height, Bitmap originalBitmap) {
		this.width = width;
		imageBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
		imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, width, height, matrix, false);
		isReady = true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (isReady) {
			canvas.save();
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
			// Shifts left so the image's right edge lines up with the mask's right edge. For
			// example, width 100 and a mask 20 wide give a shift of -80, so the image covers x
			// from -80 to 20.
			canvas.translate(-(width - maskBitmap.getWidth()), 0);
			canvas.drawBitmap(imageBitmap, 0, -marginTop, imagePaint);
			canvas.restore();
		}

	}
}
