/*
 * Chooses between the weight graph and an empty-state prompt, depending on whether any weight
 * points are stored. getFragmentIdToDisplay returns a Mode ordinal, and getFragmentForFragmentId
 * turns that ordinal back into a Mode to build the fragment, so both depend on the order of the
 * enum.
 */
package com.solveren.wlc.ui.measurements;

import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.MultiModeFragment;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.resources.R;

public class WeightGraphMultiModeFragment extends MultiModeFragment
{

    private enum Mode
    {
        /**
         * Ordinals serve as fragment ids, GRAPH 0 and ZERO_STATE 1; reordering the constants
         * changes which id means which screen.
         */
        GRAPH, ZERO_STATE
    }

    @Override
    protected int getFragmentIdToDisplay()
    {
        Mode mode = Mode.GRAPH;
        boolean hasWeighIns = !(MeasurementConfigFactory.getInstance(fragmentContext).getMeasurementDataStore(MeasurementType.WEIGHT).getAllMeasurementPoints()).isEmpty();
        if (!hasWeighIns)
        {
            mode = Mode.ZERO_STATE;
        }
        return mode.ordinal();
    }

    @Override
    protected Fragment getFragmentForFragmentId(int fragmentIdToDisplay)
    {
        Fragment fragment;
        // Both fragments get the starting arguments plus WEIGHT as the measurement type, which
        // MeasurementGraphFragment reads back.
        FragmentBuilder fragmentBuilder = new FragmentBuilder().addAll(fragmentContext.getStartingArguments()).addString(MeasurementGraphFragment.EXTRA_MEASUREMENT_TYPE, MeasurementType.WEIGHT.name());

        Mode mode = Mode.values()[fragmentIdToDisplay];
        switch (mode)
        {
            case ZERO_STATE:
                // The empty state's button redirects to adding a measurement rather than to the
                // graph.
                fragment = fragmentBuilder.addInt("titleResId", R.string.weight_zero_state_title)
                        .addInt("textResId", R.string.weight_zero_state_text)
                        .addInt("buttonResId", R.string.weight_zero_state_button)
                        .addString("redirectTo", GraphCallToActionFragment.RedirectTo.ADD_MEASUREMENT.name())
                        .getFragment(GraphCallToActionFragment.class);
                break;
            case GRAPH:
                fragment = fragmentBuilder.getFragment(MeasurementGraphFragment.class);
                break;
            default:
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
        return fragment;
    }

}
