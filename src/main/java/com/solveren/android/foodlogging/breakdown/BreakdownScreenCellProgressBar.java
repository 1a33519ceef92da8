/*
 * Draws a vertical bar for one food type. Each entry with a nonzero nutrient count becomes a piece
 * whose height is its count at one pixel per unit, raised to the piece minimum if smaller. The
 * outer bar's height is the strategy's budget plus the height those minimums added. Pieces past
 * that height are passed the amount by which the running total exceeds it. Finally the outline is
 * sized and colored, a warning icon is shown for non-green overruns, and the empty-state label is
 * hidden once any piece exists.
 */
package com.solveren.android.foodlogging.breakdown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.foodlogging.FoodTypeUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.models.DisplayableFoodEntryFactory;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.resources.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BreakdownScreenCellProgressBar extends RelativeLayout {
    /**
     * One nutrient unit maps to one pixel, so a count of 40 gives a 40 pixel piece before the
     * minimum is applied.
     */
    private final static float UNIT_PIXEL_HEIGHT = 1;

    /**
     * Orders entries by ascending getTimeInserted().
     */
    private static Comparator<FoodEntry> TIME_INSERTED_COMPARATOR = new Comparator<FoodEntry>() {
        @Override
        public int compare(FoodEntry foodEntry, FoodEntry foodEntry2)
        {
            return foodEntry.getTimeInserted().compareTo(foodEntry2.getTimeInserted());
        }
    };


    public BreakdownScreenCellProgressBar(Context context) {
        super(context);
        init();
    }

    public BreakdownScreenCellProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BreakdownScreenCellProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.breakdown_screen_cell_progress_bar, this);
    }

    public void addProgressBarPieces(List<FoodEntry> foodEntriesForBreakdown, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, FoodType foodType, BreakdownScreenStrategy breakdownScreenStrategy) {
        // The strategy's budget for this type; at one pixel per unit it sets the outer height.
        int colorBudget = breakdownScreenStrategy.getNutrientBudget(foodType, foodEntriesForBreakdown);

        LinearLayout progressBarContainer = (LinearLayout) findViewById(R.id.inner_progress_bar);

        // Show the pieces in the order the entries were inserted.
        Collections.sort(foodEntriesForBreakdown, TIME_INSERTED_COMPARATOR);

        // Decorated after the in-place sort so indices line up with foodEntriesForBreakdown; the
        // sort also reorders the caller's list.
        List<DisplayableFoodEntry> decoratedFoodEntries = DisplayableFoodEntryFactory.decorateFoodEntries(getContext(), masterFoodsDatabase, foodEntriesForBreakdown);
        // Pixels added by raising short pieces to the minimum, so the outer bar grows by the same
        // amount and those raised pieces do not count as overrun.
        int extraAddedHeight = 0;

        for (int i = 0; i < foodEntriesForBreakdown.size(); i++) {
            BreakdownScreenCellProgressBarPiece piece = new BreakdownScreenCellProgressBarPiece(getContext());

            int nutrientCount = breakdownScreenStrategy.getNutrientCountForFoodEntry(foodEntriesForBreakdown.get(i));
            // Zero-count entries get no piece, so child indices in the container need not match
            // entry indices.
            if (nutrientCount != 0) {
                int pieceEstimatedHeight = (int) (nutrientCount * UNIT_PIXEL_HEIGHT);
                // Example: if the minimum were 20 and the count 5, the piece is 20 high and
                // extraAddedHeight grows by 15.
                int pieceDesiredHeight = Math.max(pieceEstimatedHeight, BreakdownScreenCellProgressBarPiece.minHeight());
                piece.setHeightAndBackground(pieceDesiredHeight, FoodTypeUtils.colorForFoodType(foodType), FoodTypeUtils.darkColorForFoodType(foodType));

                String foodNameLabelText = breakdownScreenStrategy.getFoodItemLabel(decoratedFoodEntries.get(i), foodEntriesForBreakdown.get(i));
                piece.setText(foodNameLabelText);

                if (pieceDesiredHeight > pieceEstimatedHeight) {
                    extraAddedHeight += pieceDesiredHeight - pieceEstimatedHeight;
                }

                progressBarContainer.addView(piece);
            }
        }

        int heightByBudget = (int) (colorBudget * UNIT_PIXEL_HEIGHT);
        // A zero budget still gets a bar of the minimum piece height.
        if (heightByBudget == 0) {
            heightByBudget = BreakdownScreenCellProgressBarPiece.minHeight();
        }
        int outerProgressBarHeight = heightByBudget + extraAddedHeight;
        int innerProgressBarHeight = 0;

        // Walks the pieces in insertion order, keeping a running height. Once it passes the outer
        // height, each later piece is passed the total excess so far. Example: outer 100 with
        // pieces 60, 30, 25 gives totals 60, 90, 115, so only the third piece gets 15.
        for (int i = 0; i < progressBarContainer.getChildCount(); i++) {
            BreakdownScreenCellProgressBarPiece piece = (BreakdownScreenCellProgressBarPiece) progressBarContainer.getChildAt(i);
            innerProgressBarHeight += piece.getBarHeight();

            int heighExceedingBudget = innerProgressBarHeight - outerProgressBarHeight;

            if (heighExceedingBudget > 0) {
                piece.limitColorBarHeight(heighExceedingBudget);
            }
        }
        // innerProgressBarHeight sums getBarHeight() as read before each limitColorBarHeight call.
        setOuterProgressBar(foodType, innerProgressBarHeight, outerProgressBarHeight);

        // Green overruns get no icon here; the icon is picked with ordinal minus one.
        if (innerProgressBarHeight - outerProgressBarHeight > 0 && foodType != FoodType.GREEN) {
            ImageView warningIcon = (ImageView) findViewById(R.id.breakdown_progress_warning_icon);
            warningIcon.setImageResource(BreakdownScreenCell.WARNING_ICON_BACKGROUNDS[foodType.ordinal() - 1]);
            warningIcon.setVisibility(View.VISIBLE);
        }

        // The empty-state label stays visible when there were no entries or every entry had a zero
        // count.
        if (progressBarContainer.getChildCount() != 0) {
            findViewById(R.id.no_items_yet).setVisibility(View.GONE);
        }
    }

    private void setOuterProgressBar(FoodType foodType, int innerProgressBarHeight, int outerProgressBarHeight) {
        // Green bars grow to fit their contents plus spacing_xsmall. Other types get that spacing
        // only when the contents exactly equal the computed height, and otherwise keep it.
        if (foodType == FoodType.GREEN && innerProgressBarHeight >= outerProgressBarHeight) {
            outerProgressBarHeight = innerProgressBarHeight;
            // The float dimension is added to an int, so the compound assignment truncates the
            // sum.
            outerProgressBarHeight += getResources().getDimension(R.dimen.spacing_xsmall);
        } else if (foodType != FoodType.GREEN && innerProgressBarHeight == outerProgressBarHeight) {
            outerProgressBarHeight += getResources().getDimension(R.dimen.spacing_xsmall);
        }

        View outerProgressBar = findViewById(R.id.outer_progress_bar);
        // mutate() lets this bar change its stroke and fill without altering other views that
        // share the same background drawable state.
        GradientDrawable background = (GradientDrawable) outerProgressBar.getBackground().mutate();
        background.setStroke(DensityUtils.dipXToPx(1), getResources().getColor(FoodTypeUtils.colorForFoodType(foodType)));
        background.setColor(getResources().getColor(R.color.white));
        ViewGroup.LayoutParams layoutParams = outerProgressBar.getLayoutParams();
        // Every bar ends spacing_xsmall pixels taller than outerProgressBarHeight, on top of any
        // spacing added above; for example, green with inner 120 and outer 100 ends at 120 plus
        // about two spacings.
        layoutParams.height = outerProgressBarHeight + getResources().getDimensionPixelSize(R.dimen.spacing_xsmall);
        outerProgressBar.setLayoutParams(layoutParams);
    }
}
