/*
 * Shows one day of a calorie timeline as a status icon plus date and month labels, all driven by a
 * DayStatusViewModel. Callers run render first to bind the model. showAsSelected then reads that
 * model to fill the labels and choose a text color.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solveren.wlc.path.DayStatusViewModel;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class CalorieDayView extends RelativeLayout {

    private ImageView dayStatusImageView;
    private CustomFontView date;
    private CustomFontView month;
    private DayStatusViewModel model;

    public CalorieDayView(Context context) {
        super(context);
        init(context);
    }

    public CalorieDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalorieDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so the child views exist however the view is created.
     */
    private void init(Context context) {
        inflate(context, R.layout.calorie_day_view_layout, this);
        dayStatusImageView = (ImageView) findViewById(R.id.calorie_day_image);
        date = (CustomFontView) findViewById(R.id.calorie_day_date);
        month = (CustomFontView) findViewById(R.id.calorie_month_date);
    }

    public void render(DayStatusViewModel model, OnClickListener listener) {
        this.model = model;
        // Days before training started, or in the future, keep their space but hide the icon and
        // get no click listener here. Every other day shows its status icon and becomes clickable.
        if (model.isBeforeTrainingStartedOrInTheFuture(getContext())) {
            dayStatusImageView.setVisibility(View.INVISIBLE);
        } else {
            setOnClickListener(listener);
            dayStatusImageView.setImageResource(model.getStatus().getIconResId());
            dayStatusImageView.setVisibility(View.VISIBLE);
        }
    }



    public void showAsSelected(boolean selected, boolean active) {
        setSelected(selected);

        // Active days use the full color when selected and the light one otherwise. An inactive
        // day gets the lightest color whether or not it is selected.
        int textColorId = R.color.primary_color;
        if (!selected) {
            textColorId = R.color.primary_color_light;
        }
        if (!active) {
            textColorId = R.color.primary_color_lightest;
        }

        // The model must already be stored by render. Only the date label is recolored; the month
        // label keeps its color.
        date.setText(model.getDateString(getContext(), selected));
        month.setText(model.getMonthString(getContext(), selected));
        date.setTextColorId(textColorId);
    }
    public Calendar getDate() {
        return model.getDate();
    }
}
