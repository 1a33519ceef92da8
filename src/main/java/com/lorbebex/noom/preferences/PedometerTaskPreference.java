/*
 * A preference row that uses the step goal layout. Each time its view is bound, it attaches a new
 * PedometerOptionsSliderController to that view, which reads the stored target and wires the
 * slider.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.lorbebex.resources.R;

public class PedometerTaskPreference extends Preference {

    private final Context context;

    public PedometerTaskPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        setLayoutResource(R.layout.steps_goal_layout);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        new PedometerOptionsSliderController(context, view);
    }

}
