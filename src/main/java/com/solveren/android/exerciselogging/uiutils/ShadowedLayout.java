/*
 * A RelativeLayout that paints a rounded rectangle with a transparent fill and a blurred drop
 * shadow behind its children, inset by padding that leaves room for the shadow. The constructor
 * reads corner radius, colour, blur and offsets from custom XML attributes, builds the Paint, sets
 * the padding, and makes the view background transparent. draw paints the rectangle inside the
 * padding before the children, and any Throwable thrown while drawing is logged to Crashlytics and
 * swallowed.
 */
package com.solveren.android.exerciselogging.uiutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.DensityUtils;
import com.lorbebex.common.android.uiutils.CustomAttributesHelper;

/**
 * A RelativeLayout that draws a drop shadow around all of its children.
 *
 */
public class ShadowedLayout extends RelativeLayout {
    
    private static final int DEFAULT_SHADOW_XOFFSET = 1;
    private static final int DEFAULT_SHADOW_YOFFSET = 3;
    private static final int DEFAULT_SHADOW_SIZE = 1;
    private static final int DEFAULT_SHADOW_COLOR = Color.rgb(64,64,64);
    
    private int cornerRadius;
    private int blurRadius;
    private int xOffset;
    private int yOffset;

    private Paint paint;
    
    public ShadowedLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            initializePaint(new CustomAttributesHelper(context, attrs));
                        
            updateShadowPadding();
            
            this.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * The shadow is shifted by its offset, so the side it moves toward gets blur plus offset and
     * the opposite side blur minus offset, clamped at 0: blur 4, x 1, y 3 give left 3, top 1,
     * right 5, bottom 7.
     */
    private void updateShadowPadding() {
        
        DensityUtils.setPaddingInDips(this,
        		Math.max(0, blurRadius - xOffset),
        		Math.max(0, blurRadius - yOffset),
        		Math.max(0, blurRadius + xOffset),
        		Math.max(0, blurRadius + yOffset));
    }
    
    private void initializePaint(CustomAttributesHelper customAttributes) {
    	
    	// The corner radius and blur are converted from dips to pixels, while the offsets below
    	// keep the raw attribute values.
    	cornerRadius = DensityUtils.dipXToPx(customAttributes.getInt("cornerRadius", 16/*dips*/));
        int shadowColor = customAttributes.getColor("shadowColor", DEFAULT_SHADOW_COLOR);        
        
        //TODO: constants could also be converted to dips
        blurRadius = DensityUtils.dipXToPx(customAttributes.getInt("blurRadius", DEFAULT_SHADOW_SIZE));
        xOffset =  customAttributes.getInt("shadowXOffset", DEFAULT_SHADOW_XOFFSET);
        yOffset =  customAttributes.getInt("shadowYOffset", DEFAULT_SHADOW_YOFFSET);
        
        // Initialize the paint that will draw the shadow
        paint = new Paint();
        // A transparent fill leaves only the shadow layer visible.
        paint.setColor(Color.TRANSPARENT);
        
        // Prepare the shadow.
        setShadowLayer(blurRadius, xOffset, yOffset, shadowColor);
        
        paint.setTypeface(Typeface.DEFAULT_BOLD);

    }  
    
    public void setShadowLayer(int blurRadius, int dx, int dy, int shadowColor) {
        // Paint removes its shadow layer when the radius is 0, so a zero blur is raised to .01 to
        // keep a sharp shadow.
        paint.setShadowLayer(Math.max(.01f, blurRadius), dx, dy, shadowColor);
        
    	this.blurRadius = blurRadius;
        this.xOffset = dx;
        this.yOffset = dy;
        
        updateShadowPadding();
    }
    
    /**
     * Sides are given in dips. Passing -1 for a side keeps that side's current padding.
     */
    public void forcePadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
    	// The current padding is read first so that sides passed as -1 keep it; left and right use
    	// the x density conversion, top and bottom the y one, and a later setShadowLayer call
    	// replaces all four sides.
    	int paddingLeft = this.getPaddingLeft();
    	int paddingTop = this.getPaddingTop();
    	int paddingRight = this.getPaddingRight();
    	int paddingBottom = this.getPaddingBottom();
    	if(leftPadding != -1)	paddingLeft = DensityUtils.dipXToPx(leftPadding);
    	if(topPadding != -1)	paddingTop = DensityUtils.dipYToPx(topPadding);
    	if(rightPadding != -1)	paddingRight = DensityUtils.dipXToPx(rightPadding);
    	if(bottomPadding != -1)	paddingBottom = DensityUtils.dipYToPx(bottomPadding);
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    
    @Override
    public void draw(Canvas canvas) {
        try {
            // The rectangle covers only the area inside the padding, so the shadow falls into the
            // padding; it is drawn before super.draw so the children paint on top.
            RectF shadowRect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);
            super.draw(canvas);
        } catch(Throwable t){
            Crashlytics.logException(t);
        }
            
    }

}
