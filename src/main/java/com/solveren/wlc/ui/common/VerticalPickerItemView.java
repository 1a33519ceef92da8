/*
 * Builds one picker row from an inflated layout that holds a text view and a checkmark, and shows
 * selection by recolouring the text and showing or hiding the checkmark.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class VerticalPickerItemView extends TableRow {

    private final ImageView checkmarkView;
    private final CustomFontView textView;
    private int padding;

    public VerticalPickerItemView(Context context) {
        this(context, null);
    }

    public VerticalPickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.vertical_picker_item_layout, this);

        // Read as a plain integer resource and used directly as pixel padding for the top and
        // bottom.
        padding = context.getResources().getInteger(R.integer.vertical_picker_padding);

        textView = (CustomFontView) findViewById(R.id.vertical_picker_item_text);
        checkmarkView = (ImageView) findViewById(R.id.vertical_picker_item_checkmark);
    }

    public static VerticalPickerItemView getVerticalPickerItemWithIconAndText(Context context, int textResID) {
        VerticalPickerItemView itemView = new VerticalPickerItemView(context);
        // Left padding is the checkmark's intrinsic width plus 20 pixels, so with a 48-pixel
        // checkmark the row's content starts 68 pixels in.
        itemView.setPadding(itemView.checkmarkView.getDrawable().getIntrinsicWidth() + 20,
                itemView.padding, 20, itemView.padding);
        itemView.textView.setText(textResID);
        return itemView;
    }

    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            textView.setTextColorId(R.color.primary_color);
            checkmarkView.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColorId(R.color.grey_light);
            // INVISIBLE rather than GONE keeps the checkmark's space, so the text does not shift
            // when selection changes.
            checkmarkView.setVisibility(View.INVISIBLE);
        }
    }

}
