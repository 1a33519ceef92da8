/*
 * Grid that sets its own height to fit every row, so all rows are laid out at full size. It
 * measures the first adapter item at the computed column width and treats that as every row's
 * height. It then multiplies by a row count derived from setTotalCount. The adapter must be a
 * MealTransparencyMemberListAdapter, and setTotalCount should be called before layout.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.solveren.android.groups.feed.MealTransparencyMemberListAdapter;

public class EmbeddableGridView extends GridView {

    /**
     * The column count and spacings used by the width and height math are these fields; the
     * GridView's own XML settings are not consulted here.
     */
    private int numColumns = 2;

    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    /**
     * The row count comes from this value, not from the adapter's count. Left at zero, the
     * measured height is padding only.
     */
    private int totalCount;

    public EmbeddableGridView(Context context) {
        super(context);
    }

    public EmbeddableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbeddableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getColumnWidth() {
        // The width left after padding and gaps is split evenly. For example, measured width 500,
        // padding 10 on each side, two columns and no spacing give (500 - 20 - 0) / 2 = 240.
        int horizontalSpacingDifferences = numColumns > 0 ? (numColumns - 1) * horizontalSpacing : 0;
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - horizontalSpacingDifferences) / numColumns;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        int columnWidth = getColumnWidth();
        int itemHeight = 0;
        MealTransparencyMemberListAdapter adapter = ((MealTransparencyMemberListAdapter) getAdapter());

        // An absent or empty adapter collapses the view to 0 by 0.
        if (adapter == null || adapter.getCount() == 0) {
            // Nothing to measure from an empty adapter.
            setMeasuredDimension(0, 0);
            return;
        }

        // Measure the first item and assume every row has the same height.
        View view = adapter.getView(0, null, this);

        if (view != null) {
            LayoutParams p = (LayoutParams) view.getLayoutParams();
            if (p == null) {
                p = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(p);
            }

            // An exact column width with an unspecified height lets the item report its natural
            // height for that width.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(childWidthSpec, childHeightSpec);

            itemHeight = view.getMeasuredHeight();
        }

        // For example, totalCount 5 with two columns gives ceil(2.5) = 3 rows. The height is then
        // 3 item heights plus 2 vertical gaps plus top and bottom padding.
        int rows = (int) Math.ceil(totalCount / (double) numColumns);
        int totalHeight = rows * itemHeight;
        int totalVerticalSpacing = rows > 0 ? (rows - 1) * verticalSpacing : 0;
        totalHeight += getPaddingTop() + getPaddingBottom() + totalVerticalSpacing;

        setMeasuredDimension(width, totalHeight);
    }
}
