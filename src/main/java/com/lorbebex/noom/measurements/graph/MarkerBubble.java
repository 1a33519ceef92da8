/*
 * Draws a graph's selection marker: a vertical line with the measurement text, and optionally a
 * date, rendered into an offscreen bitmap one marker wide, which is then drawn onto the host
 * canvas. moveTo starts a translate animation from the current position toward a Dot. When that
 * translation ends, onAnimationEnd redraws the text for the dot and starts a fade. draw runs in
 * the parent view's drawing pass; while an animation runs it samples position and alpha from the
 * animation, then invalidates the parent to request the next frame.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.solveren.android.common.DensityUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.resources.R;

/**
 * Marker in the measurement graph that moves to the position at which the user clicked.
 * The marker is a dot that can show text below or above it.
 */
public class MarkerBubble implements Animation.AnimationListener {

    /**
     * Duration of the alpha-fading animation, which occurs after the marker reaches the target position.
     */
    private final static long FADING_ANIMATION_DURATION = 600;

    /**
     * Upper bound in ms for a translation; getAnimationTime clamps to it, so long moves go faster
     * rather than taking longer.
     */
    private final static long MAXIMUM_ANIMATION_DURATION = 700;

    private static float MARKER_WIDTH;

    private final static int TEXT_SPACING_RES_ID = R.dimen.spacing_small;
    private static float TEXT_SPACING;

    private static float DOT_RADIUS;

    /**
     * These sizing statics are reassigned by every constructor call, so all instances use the
     * values from the most recent construction.
     */
    private static float TOP_PADDING;

    /**
     * Draws into canvasBitmap, which is MARKER_WIDTH wide and reaches from TOP_PADDING to the
     * screen bottom.
     */
    private Canvas cursorCanvas;
    private Bitmap canvasBitmap;

    /**
     * Where the current translation began; translation offsets from the animation are added to it.
     */
    private PointF startPosition;
    private PointF currentPosition;
    private Dot endPosition;
    /**
     * The dot whose text is currently painted into the bitmap's text band.
     */
    private Dot drawBubbleDot;

    private final View parentView;
    private boolean isDateVisible;

    private final Paint largeFontPaint;
    private final Paint smallFontPaint;
    private final Paint smallLightFontPaint;
    private final Paint linePaint;
    private final Paint clearPaint;

    /**
     * Height of the top text band; per-frame clearing starts below it, so the text survives
     * between frames.
     */
    private float markerTextHeight;

    private Animation animation;
    private Transformation outTransformation;
    private float[] positionInAnimation;
    private int alphaInAnimation;

    private boolean isVisible;

    /**
     * The possible movement speeds that a marker can move to a position.
     *
     * The Speeds are represented by a floating-point value that signifies how many pixels the marker gets moved every
     * millisecond.
     */
    public static enum Speed {
        /**
         * Example: a 220 px move at MEDIUM takes 220 / 0.55 = 400 ms; at SLOW, 733 ms is capped to
         * 700.
         */
        FAST (0.8f), MEDIUM (0.55f), SLOW (0.3f);

        public final float speedFactor;
        private Speed(float speedFactor) {
            this.speedFactor = speedFactor;
        }
    }

    public MarkerBubble(View parentView, boolean isDateVisible) {
        this.parentView = parentView;
        this.isDateVisible = isDateVisible;

        Resources res = parentView.getResources();
        TOP_PADDING = res.getDimension(R.dimen.spacing_xxxlarge);
        // Without the date line, the marker starts closer to the top.
        if (!isDateVisible) TOP_PADDING = res.getDimension(R.dimen.spacing_small);
        MARKER_WIDTH =  res.getDimension(R.dimen.measurement_graph_marker_width);
        DOT_RADIUS = res.getDimension(R.dimen.measurement_graph_selected_dot_stroke_radius);
        TEXT_SPACING = res.getDimension(TEXT_SPACING_RES_ID);

        // Must follow the assignments above, since the bitmap size uses MARKER_WIDTH and
        // TOP_PADDING.
        createCursorCanvasAndBitmap();

        currentPosition = new PointF(0, 0);
        startPosition = new PointF(0, 0);

        AssetManager assets = parentView.getContext().getAssets();
        Typeface mediumTypeFace = Typeface.createFromAsset(assets, CustomFont.REGULAR.getPath());
        Typeface lightTypeFace = Typeface.createFromAsset(assets, CustomFont.LIGHT.getPath());

        largeFontPaint = new Paint();
        largeFontPaint.setAntiAlias(true);
        largeFontPaint.setColor(parentView.getResources().getColor(R.color.primary_color));
        largeFontPaint.setTypeface(mediumTypeFace);
        largeFontPaint.setTextSize(res.getDimension(R.dimen.font_size_huge));

        // Copies color, typeface and anti-aliasing from the large paint; only the text size
        // differs.
        smallFontPaint = new Paint(largeFontPaint);
        smallFontPaint.setTextSize(res.getDimension(R.dimen.font_size_xsmall));

        smallLightFontPaint = new Paint(smallFontPaint);
        smallLightFontPaint.setTypeface(lightTypeFace);
        // CENTER alignment lets updateBubbleLook pass the bitmap's horizontal center as the date's
        // x.
        smallLightFontPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(parentView.getResources().getColor(R.color.primary_color));

        markerTextHeight = getMarkerTextHeight(res, isDateVisible);

        clearPaint = new Paint();
        // CLEAR mode sets the covered pixels to transparent instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Placeholder so draw and hasEnded have an object to query before the first moveTo.
        animation = new TranslateAnimation(0, 0, 0, 0);
        outTransformation = new Transformation();
        positionInAnimation = new float[] {0f, 0f};
        alphaInAnimation = 255;

        isVisible = false;
    }

    private void createCursorCanvasAndBitmap() {
        canvasBitmap = Bitmap.createBitmap((int)MARKER_WIDTH, DensityUtils.SCREEN_HEIGHT - (int)TOP_PADDING, Bitmap.Config.ARGB_8888);
        cursorCanvas = new Canvas(canvasBitmap);
    }

    /**
     * Draws the marker, potentially animating it.
     */
    public void draw(Canvas canvas) {
        if (isVisible) {
            // Sampled once, so the same frame both updates the position and decides whether to
            // request another frame.
            boolean isAnimationRunning = !animation.hasEnded();
            if (isAnimationRunning) {
                determineCurrentStatus();
            }
            drawAtCurrentPosition(canvas);
            if (isAnimationRunning) {
                // Invalidating schedules the next draw, which keeps the animation advancing until
                // it ends.
                parentView.invalidate();
            }
        }
    }

    private void determineCurrentStatus() {
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), outTransformation);

        // Reset to the origin so mapPoints yields the matrix's translation, the offset from
        // startPosition.
        positionInAnimation[0] = 0;
        positionInAnimation[1] = 0;
        outTransformation.getMatrix().mapPoints(positionInAnimation);
        float x = startPosition.x + positionInAnimation[0];
        float y = startPosition.y + positionInAnimation[1];
        currentPosition.set(x, y);

        // Alpha in 0..1 scaled to the 0..255 range that Paint.setAlpha takes.
        alphaInAnimation = (int)(outTransformation.getAlpha() * 255f);
    }

    private void drawAtCurrentPosition(Canvas canvas) {
        // Left edge chosen so the line at the bitmap's center falls on currentPosition.x.
        int xPos = (int)currentPosition.x - (cursorCanvas.getWidth() / 2);
        int canvasBitmapWidth = cursorCanvas.getWidth();
        int canvasBitmapHeight = cursorCanvas.getHeight();
        int canvasBitmapCenter = canvasBitmapWidth / 2;
        // The dot's y in bitmap coordinates, because the bitmap is drawn starting at TOP_PADDING.
        int measurementMarkerTop = (int) endPosition.getY() - (int) TOP_PADDING;

        cursorCanvas.drawRect(0, markerTextHeight, canvasBitmapWidth, canvasBitmapHeight, clearPaint);

        // Exact float comparison: this branch is taken only when the sampled x equals the dot's x.
        if (currentPosition.x == endPosition.getX()) { // the marker has reached the dot horizontally
            // Stops DOT_RADIUS above the dot's y, leaving a gap around the dot.
            cursorCanvas.drawLine(canvasBitmapCenter, markerTextHeight, canvasBitmapCenter, measurementMarkerTop - DOT_RADIUS, linePaint);
            if (! animation.hasEnded()) {
                // During the fade, only the segment from the dot down is drawn with the fading
                // alpha.
                linePaint.setAlpha(alphaInAnimation);
                // while fading out, the line is also drawn from the dot down to canvasBitmapHeight
                cursorCanvas.drawLine(canvasBitmapCenter, measurementMarkerTop, canvasBitmapCenter, canvasBitmapHeight, linePaint);
            }
        } else {
            // While moving, the line runs the full bitmap height below the text band.
            cursorCanvas.drawLine(canvasBitmapCenter, markerTextHeight, canvasBitmapCenter, canvasBitmapHeight, linePaint);
        }

        // Restored to opaque so the bitmap itself, and the next frame's upper line, are drawn at
        // full alpha.
        linePaint.setAlpha(255);
        canvas.drawBitmap(canvasBitmap, xPos, TOP_PADDING, linePaint);
    }

    /**
     * Moves the marker to the given Dot with the specified speed
     */
    private void startTranslationAnimation(Speed animationSpeed) {
        // Deltas relative to the start, matching the 0-based TranslateAnimation that
        // determineCurrentStatus adds back to startPosition.
        float horizontalTranslationDelta = endPosition.getX() - startPosition.x;
        float verticalTranslationDelta = endPosition.getY() - startPosition.y;

        updateBubbleLook();

        animation = new TranslateAnimation(0, horizontalTranslationDelta, 0, verticalTranslationDelta);
        animation.setDuration(getAnimationTime(animationSpeed, horizontalTranslationDelta, verticalTranslationDelta));
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Zero sizes suffice, since the translation values are absolute pixel offsets.
        animation.initialize(0, 0, 0, 0);
        // Only translations get this listener, so the fade's end never calls back here.
        animation.setAnimationListener(this);
        animation.startNow();
        parentView.invalidate();
    }

    private void startAlphaAnimation() {
        animation.reset();
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(FADING_ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.initialize(0, 0, 0, 0);
        animation.startNow();
        parentView.invalidate();
    }

    /**
     * Finds animation time that makes the moving speed equal to the one specified. Note the animation time is capped
     * at {@link #MAXIMUM_ANIMATION_DURATION}.
     * @return animation time in milliseconds
     */
    private static long getAnimationTime(Speed animationSpeed, float horizontalTranslationDelta, float verticalTranslationDelta) {
        // Example: deltas (120, 160) give a distance of 200 px; at FAST that is 200 / 0.8 = 250
        // ms.
        float distanceToMove = PointF.length(horizontalTranslationDelta, verticalTranslationDelta);
        return Math.min((long)(distanceToMove / animationSpeed.speedFactor), MAXIMUM_ANIMATION_DURATION);
    }

    /**
     * Sets the marker's look according to the dot it is marking.
     */
    private void updateBubbleLook() {
        // Null until the first moveTo, in which case the bitmap keeps its current contents.
        if (drawBubbleDot != null) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            final float measurementTextWidth = largeFontPaint.measureText(drawBubbleDot.getMeasurementText());
            // Centers the measurement text; a baseline equal to the text size places it at the top
            // of the bitmap.
            final float x = (cursorCanvas.getWidth() - measurementTextWidth) / 2;
            cursorCanvas.drawText(drawBubbleDot.getMeasurementText(), x, largeFontPaint.getTextSize(), largeFontPaint);
            if (isDateVisible) {
                // Date baseline lies below the measurement text by TEXT_SPACING plus the small
                // text size.
                cursorCanvas.drawText(drawBubbleDot.getDate(), cursorCanvas.getWidth() / 2, largeFontPaint.getTextSize() + TEXT_SPACING + smallLightFontPaint.getTextSize(), smallLightFontPaint);
            }
        }
    }

    /**
     * Causes the marker to move to the given Dot with the given speed
     */
    public void moveTo(final Dot dot, final Speed speed) {
        isVisible = true;

        // Starts from wherever the marker is now, so a move that interrupts another continues from
        // the mid-way point.
        startPosition.set(currentPosition);
        endPosition = dot;
        drawBubbleDot = endPosition;
        startTranslationAnimation(speed);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of a translation triggers the text refresh and the fade.
        if (animation instanceof TranslateAnimation) {
            drawBubbleDot = endPosition;
            updateBubbleLook();
            startAlphaAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    public void hide() {
        // Only stops drawing; the position is kept, so the next moveTo starts from the last
        // sampled point.
        isVisible = false;
    }

    /**
     * Uses the same dimensions as the text drawn in updateBubbleLook: spacing plus the huge font,
     * plus the small font and spacing when the date is shown.
     */
    public static float getMarkerTextHeight(Resources res, boolean isDateVisible) {
        float markerTextHeight = res.getDimension(TEXT_SPACING_RES_ID);
        markerTextHeight += res.getDimension(R.dimen.font_size_huge);
        if (isDateVisible) {
            markerTextHeight += res.getDimension(R.dimen.font_size_xsmall) + res.getDimension(TEXT_SPACING_RES_ID);
        }
        return markerTextHeight;
    }

    /**
     * Sum of spacing_xxxlarge, the text band and spacing_large, truncated to whole pixels.
     */
    public static int getVerticalPosition(Context context, boolean isDateVisible) {
        Resources res = context.getResources();
        float totalHeight = res.getDimension(R.dimen.spacing_xxxlarge) + getMarkerTextHeight(res, isDateVisible);
        totalHeight += res.getDimension(R.dimen.spacing_large);
        return (int) totalHeight;
    }
}
