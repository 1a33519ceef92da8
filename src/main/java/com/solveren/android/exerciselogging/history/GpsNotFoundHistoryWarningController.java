/*
 * Turns on the GPS-missing warning in the history details screen. It makes the warning layout
 * visible with its own top margin and pushes the map buttons layout down by another margin so the
 * two do not overlap. It then sets the message text and reveals the icon. Every view is looked up
 * by id from the activity, so the activity's layout must contain all of these ids; otherwise
 * findViewById returns null and the calls below throw a NullPointerException.
 */
package com.solveren.android.exerciselogging.history;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbebex.resources.R;

/**
 * Shows a warning in the history details screen when a track has no GPS points.
 *
 */
public class GpsNotFoundHistoryWarningController {

    private final Activity activity;

    public GpsNotFoundHistoryWarningController(Activity activity) {
        this.activity = activity;
    }

    public void showWarning() {
        showWarningLayoutAtRightLocation();
        shiftDownButtonsLayout();
        final TextView textViewMessage = (TextView) activity.findViewById(R.id.gps_not_found_message_textview);
        textViewMessage.setText(R.string.gps_no_points_history_warning);
        final View warningIcon = activity.findViewById(R.id.gps_warning_icon);
        warningIcon.setVisibility(View.VISIBLE);
    }

    private void shiftDownButtonsLayout() {
        final ViewGroup buttonsLayout = (ViewGroup) activity.findViewById(R.id.history_track_map_buttons_layout);
        setTopMargin(buttonsLayout, R.dimen.gps_not_found_shifts_buttons_top_margin);
    }

    private void showWarningLayoutAtRightLocation() {
        final ViewGroup warningLayout = (ViewGroup) activity.findViewById(R.id.gps_warning_layout);
        warningLayout.setVisibility(View.VISIBLE);
        setTopMargin(warningLayout, R.dimen.gps_not_found_warning_in_history_top_margin);
    }

    /**
     * @param viewToChange view whose top margin is set
     * @param resIdOfTopMarginDimension resource of top margin to use
     */
    public static void setTopMargin(final View viewToChange, int resIdOfTopMarginDimension) {
        // The cast needs the parent to supply margin-capable layout params; other params would
        // throw a ClassCastException.
        final ViewGroup.MarginLayoutParams buttonsLayoutParams = (ViewGroup.MarginLayoutParams) viewToChange.getLayoutParams();
        final Resources resources = viewToChange.getContext().getResources();
        // The dimension resource is converted to whole pixels for the screen density.
        buttonsLayoutParams.topMargin = resources.getDimensionPixelOffset(resIdOfTopMarginDimension);
        // Changing the params in place does not relayout by itself, so a new layout pass is
        // requested.
        viewToChange.requestLayout();
    }

}
