/*
 * Draws a text label beneath each visible tick that the adapter tagged as a full tick. It asks
 * that same adapter for the label text, so subclasses such as TimePickerAdapter can change the
 * wording. The paint and font are set up once in the constructor and reused for every frame.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.resources.R;

/**
 * Draws text labels at ticks on the number picker.
 */
public class NumberPickerDecorator extends RecyclerView.ItemDecoration {
    private NumberPickerAdapter adapter;
    private Paint textPaint;

    private int numberSpacing;

    public NumberPickerDecorator(Context context, NumberPickerAdapter adapter) {
        super();
        this.adapter = adapter;

        this.textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.font_size_large));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), CustomFont.MEDIUM.getPath());
        textPaint.setTypeface(tf);

        numberSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_large);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDrawOver runs after the children are drawn, so the labels sit above the ticks. Binding
        // sets the tag to FULL_TICK_TAG and resets it to an empty string on recycled views, so
        // only cells that are full ticks now get a label.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(childView);

            // Draw the whole number label if this cell is a full tick mark
            if (childView.getTag() != null && childView.getTag().equals(NumberPickerAdapter.FULL_TICK_TAG)) {
                String textToRender = adapter.getFormattedDataAt(position);
                // Paint.Align.CENTER makes x the text's midpoint, which centres the label under
                // the tick. The baseline sits numberSpacing pixels below the bottom of the cell.
                c.drawText(textToRender, childView.getLeft() + childView.getWidth()/2, childView.getBottom() + numberSpacing, textPaint);
            }
        }
    }
}
