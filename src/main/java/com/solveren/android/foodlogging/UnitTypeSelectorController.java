/*
 * Switches a card between an easy-units view and a precise-units view held as the two children of
 * a ViewSwitcher. The precise side is recognised by the current child's id, not by a stored flag.
 * When toggling is allowed, a tap on either toggle view or the footer fades the root view out over
 * 150 ms, flips the switcher on fade-out end, then fades back in. The calorie count and the two
 * toggle views follow the shown side.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.resources.R;

/**
 * This class controls a pair of views, one for easy units and one for more precise units.
 * You can toggle between having one or the other active.
 */
public class UnitTypeSelectorController {

    private final ViewGroup rootView;

    private final ViewSwitcher viewSwitcher;
    private final View easyUnits;
    private final View moreUnits;
    private final View calorieCountView;

    private Animation cardChangeAnimation;
    private View unitToggleViewParent;
    /**
     * When false, no click listeners are set and both toggle views stay hidden on every switch.
     */
    private boolean allowToggle;

    public UnitTypeSelectorController(Context context,
            ViewGroup rootView, View calorieCountView,
            boolean allowToggle, boolean defaultShowPrecise) {
        this.rootView = rootView;
        this.calorieCountView = calorieCountView;
        this.allowToggle = allowToggle;
        this.viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.log_food_unit_view_switcher);
        this.easyUnits = rootView.findViewById(R.id.portion_picker_easy_units);
        this.moreUnits = rootView.findViewById(R.id.portion_picker_more_units);
        this.unitToggleViewParent = rootView.findViewById(R.id.unit_switcher_footer);
        initUi(allowToggle, defaultShowPrecise);
        initAnimations(context);
    }

    /**
     *
     * Set Up click listeners for the easy/precise switcher
     *
     */
    private void initUi(boolean allowToggle, boolean defaultShowPrecise) {
        // The easy units toggle is only visible while the precise units are shown.
        ViewUtils.setVisibilityIfChanged(easyUnits, isShowingPreciseUnits() && allowToggle);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnitTypeWithFastFade();
            }
        };

        if (allowToggle) {
            easyUnits.setOnClickListener(clickListener);
            moreUnits.setOnClickListener(clickListener);
            unitToggleViewParent.setOnClickListener(clickListener);
        }

        // This switch happens before initAnimations runs, and it flips the switcher directly, so
        // the initial precise view appears without a fade.
        if (defaultShowPrecise) {
            switchToPreciseUnits();
        }
    }

    private void initAnimations(Context context) {
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_out);
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_in);
        // Both fades are forced to 150 ms, whatever duration the animation resources declare.
        fadeOutAnimation.setDuration(150);
        fadeInAnimation.setDuration(150);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flip waits for the fade-out to end so the user never sees the content
                // change. The root scrolls back to the top first, because the new unit view can
                // have a different height.
                rootView.scrollTo(0, 0);
                toggleUnitType();
                rootView.startAnimation(fadeInAnimation);
            }
        });

        // Only the fade-out is kept; the fade-in is chained from its end listener, so one
        // startAnimation call runs the whole out, flip, in sequence.
        this.cardChangeAnimation = fadeOutAnimation;
    }

    private void toggleUnitTypeWithFastFade() {
        rootView.startAnimation(cardChangeAnimation);
    }

     /**
      * Flips to the other child and re-derives visibility from the new side: the calorie count
      * shows only for precise units, and each toggle view offers the side not shown.
      */
     private void toggleUnitType() {
        viewSwitcher.showNext();
        final boolean forPrecise = isShowingPreciseUnits();
        ViewUtils.setVisibilityIfChanged(calorieCountView, forPrecise);
        ViewUtils.setVisibilityIfChanged(easyUnits, forPrecise && allowToggle);
        ViewUtils.setVisibilityIfChanged(moreUnits, !forPrecise && allowToggle);
    }

    public boolean isShowingPreciseUnits() {
        // Precise mode is defined by the current child's id, so a layout must give the precise
        // view this id for the rest of the logic to work.
        return viewSwitcher.getCurrentView().getId() == R.id.log_food_precise_units_ui;
    }

    /**
     * Does nothing if precise units are already shown; a toggle here would switch back to easy
     * units.
     */
    public void switchToPreciseUnits() {
        if (!isShowingPreciseUnits()) {
            toggleUnitType();
        }
    }
}
