package com.solveren.android.foodlogging.breakdown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

/**
 * A progress bar piece layout with a colored background and a text label.
 */
public class BreakdownScreenCellProgressBarPiece extends RelativeLayout {

    /**
     * Computed once, when the class is first loaded, and shared by every piece and by minHeight().
     * Twice this value is the height below which the label is kept to one line.
     */
    private static final int MIN_PROGRESS_BAR_PIECE_HEIGHT = DensityUtils.dipXToPx(20);

    public BreakdownScreenCellProgressBarPiece(final Context context) {
        super(context);
        init();
    }

    public BreakdownScreenCellProgressBarPiece(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BreakdownScreenCellProgressBarPiece(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initializes this component layout.
     */
    private void init() {
        inflate(getContext(), R.layout.breakdown_screen_cell_progress_bar_piece, this);

        // The height check waits for layout because setHeightAndBackground() is usually called
        // after construction. Reading the height in init() would see only the inflated value.
        ViewUtils.setOnLayoutDoneListener(this, new ViewUtils.OnLayoutDoneListener() {
            @Override
            public void onLayoutDone(final View view) {
                final CustomFontView textView = (CustomFontView)findViewById(R.id.progress_bar_piece_text);
                final int barHeight = getBarHeight();
                // Example: with a 40 px minimum, a bar under 80 px forces one line. A layout-param
                // constant such as MATCH_PARENT (-1) is also below the threshold. Once set to
                // single line, the label is never switched back here.
                if (barHeight < MIN_PROGRESS_BAR_PIECE_HEIGHT * 2) {
                    textView.setSingleLine(true);
                }
            }
        });
    }

    /**
     * Sets the bar height and background.
     * @param height The height of the bar.
     * @param backgroundColorId The background color Id of the bar.
     * @param backgroundOverColorId The background color Id of the part of the bar that is over budget.
     */
    public void setHeightAndBackground(final int height, final int backgroundColorId, final int backgroundOverColorId) {
        // Both segments always get the same height. Only their colors differ, so the over-budget
        // segment lines up with the regular one.
        setBarHeightAndBackground(height, backgroundColorId, findViewById(R.id.breakdown_progress_bar_segment));
        setBarHeightAndBackground(height, backgroundOverColorId, findViewById(R.id.breakdown_progress_bar_segment_over));
    }

    private void setBarHeightAndBackground(int height, int colorId, View progressBar) {
        final ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.height = height;
        progressBar.setLayoutParams(layoutParams);

        // The segment backgrounds in the inflated layout must be GradientDrawables. Any other
        // drawable throws ClassCastException here.
        final GradientDrawable background = (GradientDrawable) progressBar.getBackground().mutate();
        background.setColor(getResources().getColor(colorId));
        background.setStroke(0, getResources().getColor(R.color.transparent));
    }

    /**
     * Sets the text.
     * @param text Text.
     */
    public void setText(final String text) {
        final CustomFontView textView = (CustomFontView)findViewById(R.id.progress_bar_piece_text);
        textView.setText(text);
    }

    /**
     * Limits the color bar height.
     *
     * @param heightExceedingMaximum The height that exceeds the maximum.
     */
    public void limitColorBarHeight(final int heightExceedingMaximum) {
        // Only the regular segment is shortened. The over-budget segment keeps the height it was
        // given.
        final View progressBarView = findViewById(R.id.breakdown_progress_bar_segment);

        final ViewGroup.LayoutParams layoutParams = progressBarView.getLayoutParams();
        // The result is clamped at zero. Example: 100 px minus 30 gives 70, but 50 px minus 80
        // gives 0 instead of -30.
        layoutParams.height = Math.max(0, layoutParams.height - heightExceedingMaximum);
        progressBarView.setLayoutParams(layoutParams);
    }

    /**
     * @return The height of the colored bar in this progress bar piece.
     */
    public int getBarHeight() {
        // This returns the layout-param height, i.e. the last value set, not the measured height.
        // It may be a negative layout constant if no height was ever set.
        final View progressBarView = findViewById(R.id.breakdown_progress_bar_segment);
        return progressBarView.getLayoutParams().height;
    }

    /**
     * @return The minimum height of the progress bar.
     */
    public static int minHeight() {
        return MIN_PROGRESS_BAR_PIECE_HEIGHT;
    }
}
