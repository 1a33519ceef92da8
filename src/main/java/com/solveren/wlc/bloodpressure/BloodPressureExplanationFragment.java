/*
 * Shows one blood pressure reading with its category. onViewCreated reads systolic and diastolic
 * values from the starting arguments, and setFeedback sorts them into normal, prehypertension or
 * hypertension using two pairs of limits. It then fills one text view with the matching text,
 * background and text color. The OK button only finishes the screen. A caller that leaves out a
 * key gets 0 from Bundle.getInt, so the reading shows as normal.
 */
package com.solveren.wlc.bloodpressure;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class BloodPressureExplanationFragment extends BaseFragment {
	
	/**
	 * Argument key for the systolic value, read with getInt in onViewCreated; DIASTOLIC_KEY works
	 * the same way.
	 */
	public static String SYSTOLIC_KEY = "SYSTOLIC_KEY";
    public static String DIASTOLIC_KEY = "DIASTOLIC_KEY";
	
    /**
     * Every limit is exclusive: a reading counts as normal only when systolic is below 120 and
     * diastolic is below 80.
     */
    private static final int NORMAL_SYSTOLIC_LIMIT = 120;
    private static final int NORMAL_DIASTOLIC_LIMIT = 80;
    private static final int HYPERTENSION_SYSTOLIC_LIMIT = 140;
    private static final int HYPERTENSION_DIASTOLIC_LIMIT = 90;

    private CustomFontView explanationView;
    private CustomFontView okButton;
    private FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blood_pressure_explanation_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener and the argument reads below both use this context, so it must be set
        // first.
        context = new FragmentContext(this);
        explanationView = (CustomFontView) view.findViewById(R.id.blood_pressure_short_explanation);
        okButton = (CustomFontView) view.findViewById(R.id.blood_pressure_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        int systolic = context.getStartingArguments().getInt(BloodPressureExplanationFragment.SYSTOLIC_KEY);
        int diastolic = context.getStartingArguments().getInt(BloodPressureExplanationFragment.DIASTOLIC_KEY);
        setFeedback(systolic, diastolic);
    }
    
    private void setFeedback(int systolic, int diastolic) {
        int stringResource;
        int backgroundResource;
        int textColorResource;

        // Either value alone can raise the category. For 118/85, the diastolic 85 is not below 80,
        // so the reading is not normal; 118 < 140 and 85 < 90 give prehypertension. For 135/92,
        // the diastolic 92 is at least 90, so it falls to hypertension.
        if (systolic < NORMAL_SYSTOLIC_LIMIT && diastolic < NORMAL_DIASTOLIC_LIMIT) {
            stringResource = R.string.blood_pressure_normal_category;
            backgroundResource = R.drawable.rectangle_apple_lightest;
            textColorResource = R.color.apple_dark;
        } else if (systolic < HYPERTENSION_SYSTOLIC_LIMIT && diastolic < HYPERTENSION_DIASTOLIC_LIMIT) {
            stringResource = R.string.blood_pressure_prehypertension_category;
            backgroundResource = R.drawable.rectangle_sun_lightest;
            textColorResource = R.color.orange_dark;
        } else {
            stringResource = R.string.blood_pressure_hypertension_category;
            backgroundResource = R.drawable.rectangle_cherry_lightest;
            textColorResource = R.color.cherry_dark;
        }

        String explanationText = context.getString(stringResource);
        Drawable background = getResources().getDrawable(backgroundResource);
        // The systolic, diastolic and category text are passed in that order as format arguments
        // to the results string, so its placeholders must expect them in that order.
        explanationView.setText(context.getString(R.string.blood_pressure_explanation_results, systolic, diastolic, explanationText), CustomFont.BOLD);
        explanationView.setBackgroundDrawable(background);
        explanationView.setTextColorId(textColorResource);
    }
}
