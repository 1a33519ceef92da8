/*
 * A horizontal bar widget, inflated from a layout, that shows a progress value against a target
 * range lying between a minimum and a maximum. Each value is turned into a fraction of (maxValue -
 * minValue) by getValuePercentage. That fraction is set as a LinearLayout weight on spacer
 * "position" views, so markers are placed by weights rather than by pixel offsets. Setters update
 * the int state and then call render, which first lays out the progress line and label and then
 * the range strips, line and labels. The range parts are coloured darker when progress lies inside
 * the range. The progress pill needs the view's measured width, so before the first layout it is
 * deferred to a one-shot layout listener.
 */
package com.solveren.common.android.ui.rangeprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class RangeProgressBar extends LinearLayout {

	private TextView title;
	private CustomFontView subTitle;
	
	/**
	 * Parts of the range start marker; the position view is a spacer whose weight is the start
	 * fraction, which pushes the marker to its place.
	 */
	private View rangeStartPositionView;
	private TextView rangeLabel;
	private ImageView rangeStartStripImage;
	private ImageView rangeStartRoundImage;
	private TextView rangeStartLabel;
	
	/**
	 * Spacers that centre rangeLabel over the range: the left weight is the start fraction and the
	 * right weight is the end fraction minus the start fraction.
	 */
	private View rangeLabelLeftPositionView;
	private View rangeLabelRightPositionView;
	
	private View rangeProgressBarRangeLinePositionView;
	private View rangeLine;
	
	private View rangeEndPositionView;
	private TextView rangeEndLabel;
	private ImageView rangeEndStripImage;
	private ImageView rangeEndRoundImage;
	
	private View progressBackgroundLayout;
	private View progressBarLayout;
	private View progressLine;
	
	/**
	 * The spacer weight places the progress pill; the layout's top margin is dropped to zero in
	 * compact mode.
	 */
	private View progressLabelPositionView;
	private TextView progressLabel;
	private View progressLabelLayout;
	
	/**
	 * Defaults span 0..1000 with range 100..500, but init never calls render, so they only take
	 * effect on screen after the first setter call.
	 */
	private int progress = 0;
	private int maxValue = 1000;
	private int minValue = 0;
	private int rangeStartValue = 100;
	private int rangeEndValue = 500;
	private boolean showCompactMode;
	/**
	 * Pixels added once to each side margin on the next attach, then zeroed so that detaching and
	 * reattaching does not widen the margins again.
	 */
	private int leftAndRightMarginToAddOnNextWindowAttach;

	public RangeProgressBar(Context context) {
		super(context);
		init(null);
	}

	public RangeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RangeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public RangeProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		leftAndRightMarginToAddOnNextWindowAttach = (int)getResources().getDimension(R.dimen.spacing_medium);
		setOrientation(LinearLayout.VERTICAL);
		
		// attachToRoot is true, so the layout's children become children of this view; findViews
		// must run after this or every lookup fails.
		LayoutInflater.from(getContext()).inflate(R.layout.range_progress_bar_layout, this, true);
		// Lets children draw outside their own bounds, so the pills are not cut off at the edges.
		setClipChildren(false);
		findViews();
		// With null attrs from the one-argument constructor, the reads below fall back to their
		// defaults: null strings and compact mode off.
		TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RangeProgressBar, 0, 0);
		String titleString = null;
		String rangeTitleString = null;
		try {
			titleString = array.getString(R.styleable.RangeProgressBar_name);
			rangeTitleString = array.getString(R.styleable.RangeProgressBar_rangeLabel);
			showCompactMode = array.getBoolean(R.styleable.RangeProgressBar_showCompactMode, false);
		} finally {
			// Recycled in finally so the TypedArray is released even if a read throws.
			array.recycle();
		}
		title.setText(titleString);
		rangeLabel.setText(rangeTitleString);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// we have to add some margin to the bar in order for the pills (first and last) to not get clipped.
		// but we can't add margin via xml, because we use weight on children elements. so adding these margins
		// one on window attach.
		assert getLayoutParams() != null;
		// The cast assumes the parent supplies MarginLayoutParams; the assert only runs when
		// assertions are enabled.
		ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams)getLayoutParams();
		layoutParams.setMargins(layoutParams.leftMargin + leftAndRightMarginToAddOnNextWindowAttach, layoutParams.topMargin, layoutParams.rightMargin + leftAndRightMarginToAddOnNextWindowAttach, layoutParams.bottomMargin);
		setLayoutParams(layoutParams);
		// Zeroed so that only the first attach adds the spacing.
		leftAndRightMarginToAddOnNextWindowAttach = 0;
	}

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public void setValues(@StringRes int nameStringResourceId, int minValue, int maxValue, int progress,
			int rangeStart, int rangeEnd) {
		setValues(getContext().getString(nameStringResourceId), minValue, maxValue, progress, rangeStart,
				rangeEnd);
	}

	/**
	 * minValue and maxValue are assigned directly, without the clamping in setMinValue and
	 * setMaxValue. setProgress then widens them to include progress, and the range ends are
	 * clamped into the widened bounds. Example: min 0, max 100, progress 150 gives max 150, so
	 * progress sits at fraction 1.0. Unlike setRange, start < end is not checked here. render runs
	 * several times; the last call reflects all the values.
	 */
	public void setValues(String subTitlText, int minValue, int maxValue, int progress,
			int rangeStart, int rangeEnd) {
		setSubTitle(subTitlText);
		this.minValue = minValue;
		this.maxValue = maxValue;
		setProgress(progress);
		setRangeStartValue(rangeStart);
		setRangeEndValue(rangeEnd);
		render();
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setTitle(@StringRes int titleResourceId) {
		this.title.setText(titleResourceId);
	}

	public void setSubTitle(@StringRes int stringResourceId) {
		this.subTitle.setText(stringResourceId, true);
	}

	public void setSubTitle(String subTitlText) {
		this.subTitle.setText(subTitlText, true);
	}

	/**
	 * Progress is never clamped; instead the bounds grow to hold it. Example: min 0 and progress
	 * -5 make min -5, so the bar starts at the progress value.
	 */
	public void setProgress(int progress) {
		this.progress = progress;

		// Max value is determined by the maxValue of the slider
		// user value can be larger
		if (progress < minValue) {
			minValue = progress;
		} else if (progress > maxValue) {
			maxValue = progress;
		}
		render();
	}

	/**
	 * The range start is clamped against the requested minimum before the minimum may be lowered
	 * to progress. Example: min 50, progress 20, range start 30 gives range start 50 and final min
	 * 20.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (rangeStartValue < this.minValue) {
			rangeStartValue = this.minValue;
		}

		if (progress < this.minValue) {
			this.minValue = progress;
		}

		if (rangeStartValue < this.minValue) {
			rangeStartValue = minValue;
		}
		render();
	}

	/**
	 * Mirrors setMinValue: the range end is clamped down to the requested maximum before the
	 * maximum may be raised to progress.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (rangeEndValue > this.maxValue) {
			rangeEndValue = this.maxValue;
		}

		if (progress > this.maxValue) {
			this.maxValue = progress;
		}

		if (rangeEndValue > this.maxValue) {
			rangeEndValue = this.maxValue;
		}

		render();
	}

	public void setRangeLabel(String rangeText) {
		this.rangeLabel.setText(rangeText);
	}

	public void setRangeLabel(@StringRes int rangeResourceId) {
		this.rangeLabel.setText(rangeResourceId);
	}
	
	/**
	 * Equal values are rejected too; after the check each end is still clamped separately to the
	 * current bounds.
	 */
	public void setRange(int rangeStart, int rangeEnd) {
		if (rangeStart >= rangeEnd) {
			throw new IllegalArgumentException("The range end value has to be larger than the start value.");
		}
		setRangeStartValue(rangeStart);
		setRangeEndValue(rangeEnd);
		render();
	}
	
	public void setCompactMode(boolean isCompactMode) {
		this.showCompactMode = isCompactMode;
		render();
	}

	/**
	 * Only clamps up to minValue; there is no check against maxValue or the range end.
	 */
	private void setRangeStartValue(int rangeStart) {
		this.rangeStartValue = rangeStart;
		if (this.rangeStartValue < minValue) {
			this.rangeStartValue = minValue;
		}
		rangeStartLabel.setText(Integer.toString(this.rangeStartValue));
	}

	/**
	 * Only clamps down to maxValue; in non-compact mode renderRange rewrites the label from
	 * rangeEndValue.
	 */
	private void setRangeEndValue(int rangeEnd) {
		this.rangeEndValue = rangeEnd;
		if (rangeEnd > maxValue) {
			this.rangeEndValue = maxValue;
		}
		rangeEndLabel.setText(Integer.toString(rangeEnd));
	}

	/**
	 * Progress is rendered first; renderRange then reads the current progress to pick the range
	 * colour.
	 */
	private void render() {
		renderProgress();
		renderRange();
	}

	private void renderProgress() {
		progressLabel.setText(Integer.toString(progress));
		// The fraction is used directly as the line's weight, so progress at the minimum gives a
		// zero-weight line.
		float progressWeight = getValuePercentage(progress);
		ViewUtils.setWeightForView(progressLine, progressWeight);
		// Zero and negative progress hide the label entirely, and the pill position is left as it
		// was.
		if (progress < 1) {
			progressLabel.setVisibility(GONE);
		} else {
			progressLabel.setVisibility(VISIBLE);
			// Before the first layout getWidth() is 0, so the listener retries once a layout
			// happens and then removes itself so it runs only once.
			if (!renderProgressPill()) {
				progressLabelPositionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom,
							int oldLeft, int oldTop, int oldRight, int oldBottom) {
						renderProgressPill();
						progressLabelPositionView.removeOnLayoutChangeListener(this);
					}
				});
			}
		}
	}

	/**
	 * Sets the correct weight for the progress pill.
	 * @return true if the pill was rendered and false otherwise, the parent layout didn't have a valid width.
	 */
	private boolean renderProgressPill() {
		int parentWidth = getWidth();
		if (parentWidth == 0) {
			return false;
		}
		// Example: text measuring 40px with 16px of padding gives 56px; in a 560px parent the
		// minimum weight is 0.1. Progress at 5% therefore gets weight 0.1, so the pill is never
		// narrower than its text.
		float pillWidthInPixels = progressLabel.getPaint().measureText(progressLabel.getText().toString());
		int pillHorizontalPadding = progressLabel.getPaddingLeft() + progressLabel.getPaddingRight();
		int pillTotalWidthInPixels = Math.round(pillWidthInPixels + pillHorizontalPadding);
		float minimumPillWeight = (float)pillTotalWidthInPixels / parentWidth;
		float progressWeight = getValuePercentage(progress);
		float pillFinalWeight = Math.max(progressWeight, minimumPillWeight);
		ViewUtils.setWeightForView(progressLabelPositionView, pillFinalWeight);
		return true;
	}

	private void renderRange() {
		// Gap in pixels between the bar and the pills above it; compact mode sets it to zero so
		// the pills sit on the line.
		int marginBetweenBarAbdPill = (int)getResources().getDimension(R.dimen.spacing_small);
		int rangeStripStartResource = R.drawable.progress_bar_range_strip_start;
		int rangeRoundImageStartResource = R.drawable.progress_bar_range_round_start;
		int rangeStripEndResource = R.drawable.progress_bar_range_strip_end;
		int rangeRoundImageEndResource = R.drawable.progress_bar_range_round_end;

		// In compact mode there is no reason to show all the labels and text.
		// The pill labels are shifted to the line so they look like a part
		// of the line.
		if (showCompactMode) {
			marginBetweenBarAbdPill = 0;
			rangeStripStartResource = R.drawable.progress_bar_compact_range_strip_start;
			rangeRoundImageStartResource = R.drawable.progress_bar_compact_range_round_start;
			rangeStripEndResource = R.drawable.progress_bar_compact_range_strip_end;
			rangeRoundImageEndResource = R.drawable.progress_bar_compact_range_round_end;
		}
		ViewUtils.setTopMarginForView(progressBackgroundLayout, marginBetweenBarAbdPill);
		ViewUtils.setTopMarginForView(progressBarLayout, marginBetweenBarAbdPill);
		ViewUtils.setTopMarginForView(progressLabelLayout, marginBetweenBarAbdPill);
		
		rangeStartStripImage.setImageResource(rangeStripStartResource);
		rangeStartRoundImage.setImageResource(rangeRoundImageStartResource);
		rangeEndStripImage.setImageResource(rangeStripEndResource);
		rangeEndRoundImage.setImageResource(rangeRoundImageEndResource);

		// Light colour by default, and the full colour only when isProgressInRange holds.
		int rangeColorResource = R.color.pbr_light;
		if (isProgressInRange()) {
			rangeColorResource = R.color.pbr;
		}
		int color = getResources().getColor(rangeColorResource);

		// MULTIPLY tints the strip and round drawables with the chosen colour, keeping their
		// shapes.
		rangeStartStripImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		rangeStartRoundImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		rangeEndStripImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		rangeEndRoundImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		rangeStartLabel.setTextColor(color);
		rangeEndLabel.setTextColor(color);
		rangeLabel.setTextColor(color);

		rangeLine.setBackgroundColor(color);

		// Compact mode hides the numeric start and end labels; otherwise they are refreshed from
		// the clamped fields.
		if (showCompactMode) {
			rangeStartLabel.setVisibility(GONE);
			rangeEndLabel.setVisibility(GONE);
		} else {
		rangeStartLabel.setText(Integer.toString(rangeStartValue));
		rangeEndLabel.setText(Integer.toString(rangeEndValue));
		rangeStartLabel.setVisibility(VISIBLE);
		rangeEndLabel.setVisibility(VISIBLE);
		}

		// Example: min 0, max 1000, range 100..500 gives start weight 0.1, end weight 0.5 and
		// range weight 0.4, so the range label and line span from 10% to 50% of the bar.
		ViewUtils.setWeightForView(rangeStartPositionView, getValuePercentage(rangeStartValue));
		ViewUtils.setWeightForView(rangeEndPositionView, getValuePercentage(rangeEndValue));
		ViewUtils.setWeightForView(rangeLabelLeftPositionView, getValuePercentage(rangeStartValue));
		float rangeWeight = getValuePercentage(rangeEndValue) - getValuePercentage(rangeStartValue);
		ViewUtils.setWeightForView(rangeLabelRightPositionView, rangeWeight);

		ViewUtils.setWeightForView(rangeProgressBarRangeLinePositionView, getValuePercentage(rangeStartValue));
		ViewUtils.setWeightForView(rangeLine, rangeWeight);
	}

	/**
	 * Both ends are inclusive, so progress equal to either end counts as in range.
	 */
	private boolean isProgressInRange() {
		return progress >= rangeStartValue && progress <= rangeEndValue;
	}

	// TODO: simplify
	private float getValuePercentage(int value) {
		// A zero span returns 0 to avoid dividing by zero, which puts every marker at the start.
		// The result is not clamped: with min 0 and max 1000, 250 gives 0.25, and a value outside
		// the bounds gives a fraction below 0 or above 1.
		int valuesRange = maxValue - minValue;
		if (valuesRange == 0) {
			return 0f;
		}
		float valueWeight = (float)(value - minValue) / valuesRange;
		return valueWeight;
	}

	/**
	 * Casts assume each id in the inflated layout has the matching view type; it must run after
	 * inflation in init and before any setter.
	 */
	private void findViews() {
		
		title = (TextView)findViewById(R.id.range_progress_bar_title);
		subTitle = (CustomFontView)findViewById(R.id.range_progress_bar_subtitle);
		
		rangeStartLabel = (TextView)findViewById(R.id.range_progress_bar_range_start_label);
		rangeEndLabel = (TextView)findViewById(R.id.range_progress_bar_range_end_label);
		rangeLabel = (TextView)findViewById(R.id.range_progress_bar_range_label);

		rangeLabel = (TextView)findViewById(R.id.range_progress_bar_range_label);
		rangeStartPositionView = findViewById(R.id.range_progress_bar_range_start_position_view);
		rangeStartStripImage = (ImageView)findViewById(R.id.range_progress_bar_range_start_strip_image);
		rangeStartRoundImage = (ImageView)findViewById(R.id.range_progress_bar_range_start_round_image);

		rangeEndPositionView = findViewById(R.id.range_progress_bar_range_end_position_view);
		rangeEndStripImage = (ImageView)findViewById(R.id.range_progress_bar_range_end_strip_image);
		rangeEndRoundImage = (ImageView)findViewById(R.id.range_progress_bar_range_end_round_image);

		rangeProgressBarRangeLinePositionView = findViewById(R.id.range_progress_bar_range_line_position_view);
		rangeLine = findViewById(R.id.range_progress_bar_range_line);

		rangeLabelLeftPositionView = findViewById(R.id.range_progress_bar_range_label_left_position);
		rangeLabelRightPositionView = findViewById(R.id.range_progress_bar_range_label_right_position);

		progressBackgroundLayout = findViewById(R.id.range_progress_bar_progress_bar_background_layout);
		progressBarLayout = findViewById(R.id.range_progress_bar_progress_bar_layout);
		progressLine = findViewById(R.id.range_progress_bar_progress_bar);
		
		progressLabelPositionView = findViewById(R.id.range_progress_bar_progress_label_position_view);
		progressLabelLayout = findViewById(R.id.range_progress_bar_progress_bar_label_layout);
		progressLabel = (TextView)findViewById(R.id.range_progress_bar_progress_label);
	}
}
