package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.resources.R;

/**
 * Button showing a coloured "GPS" label and NUM_LEVELS bars of rising height, each filled
 * according to signal strength.
 */
public class GpsMeterButton extends Button
{
	private static final float CORNER_RADIUS = 2.0f;
	private static final int OUTER_COLOR = Color.argb(250, 106, 131, 161);
	private static final int OUTER_DARK_COLOR = Color.argb(255, 49, 94, 150);
	private static final int INNER_COLOR = Color.argb(254, 106, 131, 161);
	private static final float NORMAL_STROKE_WIDTH = 1.5f;
	private static final float REQUIRED_LEVEL_STROKE_WIDTH = NORMAL_STROKE_WIDTH + 1f;
	private static final int MARGIN = 8;
	private static final int GAP_BETWEEN_BARS = 5;
	private static final int NUM_LEVELS = 4;

	private static final int GPS_NOT_ACQUIRED_COLOR = Color.argb(150, 160, 0, 0);
	private static final int GPS_ACQUIRED_COLOR = Color.argb(150, 0, 150, 0);

	private int requiredLevel;
	private int actualLevel = 0;
	private float percentageOfActualLevel = 0.0f;
	private Paint paint;
	private Typeface typeFace;
	private boolean isLastLocationSufficient;

	/**
	 * Constructor. Called when the button is created through the UI builder.
	 * @param context the parent context
	 * @param attrs the UI attributes
	 */
	public GpsMeterButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewUtils.setDefaultBackground(this, attrs, R.drawable.gps_meter_button);
		paint = new Paint();
		paint.setAntiAlias(true);

        typeFace = Typeface.createFromAsset(context.getAssets(), CustomFont.BOLD.getPath());
        paint.setTypeface(typeFace);
    }

	/**
	 * Called by the {@link GpsMeterButtonController} when a new signal strength
	 * is available. This will trigger a redraw in order to adjust the displayed
	 * signal strength meter.
	 * 
	 * @param requiredLevel the signal strength required by the user
	 * @param actualLevel the actual signal strength
	 * @param percentageOfActualLevel the percentage of accuracy in the
	 * current level (0.0 - 1.0)
	 * @param isLastLocationSufficient is last location had sufficient accuracy
	 */
	public void updateSignalStrength(int requiredLevel, int actualLevel, float percentageOfActualLevel, boolean isLastLocationSufficient)
	{
		this.requiredLevel = requiredLevel;
		this.actualLevel = actualLevel;
		this.percentageOfActualLevel = percentageOfActualLevel;
		this.isLastLocationSufficient = isLastLocationSufficient;

		// postInvalidate can be called off the UI thread, unlike invalidate.
		postInvalidate();
	}

	private RectF getBoundingBoxWithMargin()
	{
		// Margins are given in dips and scaled to pixels per axis.
		return new RectF(MARGIN * DensityUtils.DIPX,
						 MARGIN * DensityUtils.DIPY,
						 getWidth() - MARGIN * DensityUtils.DIPX,
						 getHeight() - MARGIN * DensityUtils.DIPY);
	}
	

	/**
	 * Renders the view
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		drawColoredGpsText(canvas);

		RectF rect = getBoundingBoxWithMargin();
		// Usable width minus the three gaps, split across four bars. For example, 184 px with DIPX
		// 1 gives (184 - 15) / 4 = 42.25.
		float barWidth = (rect.width() - (NUM_LEVELS - 1) * GAP_BETWEEN_BARS * DensityUtils.DIPX) / (float)NUM_LEVELS;
		float heightIncrementPerLevel = rect.height() / (float)NUM_LEVELS;


        rect.left = MARGIN * DensityUtils.DIPX;
        rect.right = rect.left + barWidth;

		for (int level = 0; level < NUM_LEVELS; level++)
		{
			// Bars share a bottom edge. Bar i is (i + 1) / NUM_LEVELS of the box height.
			rect.top = rect.bottom - (level + 1) * heightIncrementPerLevel;
	    	
	    	float percentage = getPercentageForLevel(level);
			// The required level gets its own outline and underline only when the dynamic filter
			// is disabled.
			if (!DynamicThresholdAccuracyFilter.FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED.value() && requiredLevel == level)
			{
				drawRequiredLevelOuterRect(canvas, rect);
	    	}
	    	else
			{
				int outlineColor = getOutlineColor(percentage);
				float strokeWidth = NORMAL_STROKE_WIDTH;

				drawOuterRect(canvas, rect, outlineColor, strokeWidth);
	    	}

	    	// The fill is drawn after the outline. Each helper sets its own colour, style and
	    	// stroke on the shared paint.
	    	drawInnerRect(canvas, rect, percentage);

	    	rect.left = rect.right + GAP_BETWEEN_BARS * DensityUtils.DIPX;
	    	rect.right = rect.left + barWidth;
		}
	}

	/**
	 * If the dynamic accuracy filter is not enabled, we want to show the required level with a
	 * different color, so the outer rectangle is drawn a bit differently here.
	 */
	private void drawRequiredLevelOuterRect(Canvas canvas, RectF rect)
	{
		drawOuterRect(canvas, rect, OUTER_DARK_COLOR, REQUIRED_LEVEL_STROKE_WIDTH);
		paint.setColor(OUTER_DARK_COLOR);
		// Underline drawn 3 dp below the required bar.
		canvas.drawLine(
				rect.left, rect.bottom + 3 * DensityUtils.DIPY,
				rect.right, rect.bottom + 3 * DensityUtils.DIPY, paint);
	}

	private int getOutlineColor(float percentageOfLevel)
	{
		// The outline darkens once a bar is more than 10% filled.
		return percentageOfLevel > 0.1f ? OUTER_DARK_COLOR : OUTER_COLOR;
	}
	
	private void drawColoredGpsText(Canvas canvas)
	{
        final int TEXT_SIZE = 12;
        DensityUtils.setPaintTextSizeInDips(paint, TEXT_SIZE);
		// The label colour reflects whether the last location was sufficient, not the bar level.
		if( !isLastLocationSufficient )
			paint.setColor(GPS_NOT_ACQUIRED_COLOR);
		else
			paint.setColor(GPS_ACQUIRED_COLOR);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		canvas.drawText(getContext().getString(R.string.gps_provider), 6 * DensityUtils.DIPX, 16 * DensityUtils.DIPY, paint);
	}

	/**
	 * Bars below the actual level are full and bars above it are empty. Only the actual level's
	 * bar shows a partial fill.
	 */
	private float getPercentageForLevel(int level)
	{
		if (actualLevel < level)
        {
        	return 0.0f;
        }
        else if (actualLevel > level)
        {
        	return 1.0f;
        }
        else
        {
        	return percentageOfActualLevel;
        }
	}

	private void drawOuterRect(Canvas canvas, RectF rect, int color, float strokeWidth)
	{
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
	}

	private void drawInnerRect(Canvas canvas, RectF rect, float percentage)
	{
		paint.setColor(INNER_COLOR);
		paint.setStyle(Paint.Style.FILL);
		
		RectF innerRect = new RectF(rect);
		// Fills from the bottom up. For example, 0.5 on a 40 px bar puts the top 20 px above the
		// bottom.
		innerRect.top = innerRect.bottom - innerRect.height() * percentage;

		canvas.drawRoundRect(innerRect, CORNER_RADIUS, CORNER_RADIUS, paint);
	}
}
