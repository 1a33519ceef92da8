/*
 * Shows the result of one blood glucose reading. It reads the value and its time slot from the
 * starting arguments and checks the value against that slot's normal range. It then shows a bold
 * sentence styled by the result. The static table maps each time slot to a NormalGlucoseRange,
 * whose getCategory picks a MeasurementCategory. setFeedback takes the text, background and text
 * color from that category. The OK button finishes the host screen.
 */
package com.solveren.wlc.bloodglucose;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.Map;

public class BloodGlucoseExplanationFragment extends BaseFragment {
    /**
     * Normal bounds for each slot, with both ends inclusive. PRE_SLEEP starts at 90 rather than
     * 70, so a reading of 80 counts as normal before a meal but as low before sleep.
     */
    private static final Map<BloodGlucoseAction.BloodGlucoseTimeSlot, NormalGlucoseRange> NORMAL_RANGE_MAP =
        new CollectionUtils.MapBuilder<BloodGlucoseAction.BloodGlucoseTimeSlot, NormalGlucoseRange>()
            .put(BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_MEAL, new NormalGlucoseRange(70, 130))
            .put(BloodGlucoseAction.BloodGlucoseTimeSlot.POST_MEAL, new NormalGlucoseRange(70, 180))
            .put(BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING, new NormalGlucoseRange(70, 130))
            .put(BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_SLEEP, new NormalGlucoseRange(90, 150))
            .put(BloodGlucoseAction.BloodGlucoseTimeSlot.OTHER, new NormalGlucoseRange(70, 130))
            .getMap();

    /**
     * The caller sets GLUCOSE_KEY to an int and TIME_SLOT_KEY to a BloodGlucoseTimeSlot, which
     * onViewCreated casts back out of the arguments.
     */
    public static final String GLUCOSE_KEY = "GLUCOSE_KEY";
    public static final String TIME_SLOT_KEY = "TIME_SLOT_KEY";
    /**
     * Set in onViewCreated; the click listener and setFeedback rely on it being assigned before
     * they run.
     */
    private FragmentContext context;
    private CustomFontView explanationView;
    private CustomFontView okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blood_glucose_explanation_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        explanationView = (CustomFontView) view.findViewById(R.id.blood_glucose_short_explanation);
        okButton = (CustomFontView) view.findViewById(R.id.blood_glucose_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host closes the explanation entirely instead of returning to an
                // earlier fragment.
                context.finish();
            }
        });

        int glucose = context.getStartingArguments().getInt(GLUCOSE_KEY);
        BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot = (BloodGlucoseAction.BloodGlucoseTimeSlot) context.getStartingArguments().get(TIME_SLOT_KEY);

        // The slot picks the range and the range picks the category. For example, POST_MEAL with
        // 150 falls inside 70..180 and gives NORMAL.
        MeasurementCategory measurementCategory = NORMAL_RANGE_MAP.get(timeSlot).getCategory(glucose);
        setFeedback(glucose, measurementCategory);
    }

    private void setFeedback(int glucose, MeasurementCategory measurementCategory) {
        // Each category has its own string, drawable and color, so all of the styling follows from
        // the single category chosen above.
        String categoryString = context.getString(measurementCategory.categoryStringResource);
        Drawable categoryBackground = getResources().getDrawable(measurementCategory.backgroundDrawableResource);

        // The format string gets two arguments: the numeric reading and the localized category
        // name.
        explanationView.setText(context.getString(R.string.blood_glucose_explanation_results, glucose, categoryString), CustomFont.BOLD);
        explanationView.setBackgroundDrawable(categoryBackground);
        explanationView.setTextColorId(measurementCategory.textColorResource);
    }

    /**
     * HYPOGLYCEMIA and HYPERGLYCEMIA share the same background and text color, so only the
     * category text tells the two out-of-range cases apart.
     */
    private enum MeasurementCategory {
        HYPOGLYCEMIA(
            R.string.blood_glucose_explanation_hypoglycemic_category,
            R.drawable.rectangle_cherry_lightest,
            R.color.cherry_dark
        ),
        NORMAL(
            R.string.blood_glucose_explanation_normal_category,
            R.drawable.rectangle_apple_lightest,
            R.color.apple_dark
        ),
        HYPERGLYCEMIA(
            R.string.blood_glucose_explanation_hyperglycemic_category,
            R.drawable.rectangle_cherry_lightest,
            R.color.cherry_dark
        );

        @StringRes public final int categoryStringResource;
        @DrawableRes public final int backgroundDrawableResource;
        @ColorRes public final int textColorResource;

        MeasurementCategory(@StringRes int categoryStringResource, @DrawableRes int backgroundDrawableResource, @ColorRes int textColorResource) {
            this.categoryStringResource = categoryStringResource;
            this.backgroundDrawableResource = backgroundDrawableResource;
            this.textColorResource = textColorResource;
        }
    }

    private static class NormalGlucoseRange {
        public final int rangeStart;
        public final int rangeEnd;

        public NormalGlucoseRange(int rangeStart, int rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        /**
         * Below the start gives low, up to and including the end gives normal, and above it gives
         * high. With 70..130: 69 gives HYPOGLYCEMIA, 70 and 130 give NORMAL, and 131 gives
         * HYPERGLYCEMIA.
         */
        MeasurementCategory getCategory(int glucoseValue) {
            return glucoseValue < rangeStart
                ? MeasurementCategory.HYPOGLYCEMIA : (glucoseValue <= rangeEnd
                    ? MeasurementCategory.NORMAL : MeasurementCategory.HYPERGLYCEMIA);
        }
    }
}
