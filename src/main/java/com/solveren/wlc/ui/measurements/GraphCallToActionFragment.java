/*
 * Shows a call-to-action screen whose title, text and button label come from the starting
 * arguments. Its button either opens the measurement graph or starts measurement input for one
 * measurement type. onViewCreated reads the arguments into redirectTo and measurementType, and
 * onClick uses them to build the launch intent. The title is set twice: to the graph title when
 * the view is created and, for weight, to the log-weight string in onResume, which runs later.
 */
package com.solveren.wlc.ui.measurements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.resources.R;

public class GraphCallToActionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys. The measurement type is read under the literal key "EXTRA_MEASUREMENT_TYPE",
     * which has no constant here.
     */
    public static final String EXTRA_TITLE = "titleResId";
    public static final String EXTRA_TEXT_ID = "textResId";
    public static final String EXTRA_TEXT_STRING = "textString";
    public static final String EXTRA_BUTTON_TEXT = "buttonResId";
    public static final String EXTRA_REDIRECT_TO = "redirectTo";

    /**
     * Chooses which screen the button opens; GRAPH is used when the argument is absent.
     */
    public static enum RedirectTo {
        GRAPH, ADD_MEASUREMENT;
    }

    private RedirectTo redirectTo;
    private FragmentContext context;
    private MeasurementType measurementType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graph_call_to_action, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        Bundle arguments = context.getStartingArguments();
        TextView titleView = (TextView) view.findViewById(R.id.graph_dialog_title);
        TextView textView = (TextView) view.findViewById(R.id.graph_dialog_text);
        TextView buttonView = (TextView) view.findViewById(R.id.graph_dialog_button);
        // getInt returns 0 for a missing key, and setText with resource id 0 throws, so the title
        // and button ids must be supplied.
        titleView.setText(arguments.getInt(EXTRA_TITLE));
        String textString = arguments.getString(EXTRA_TEXT_STRING);
        // A text string takes precedence over EXTRA_TEXT_ID when both are present.
        if (textString != null) {
            textView.setText(textString);
        } else {
            textView.setText(arguments.getInt(EXTRA_TEXT_ID));
        }
        buttonView.setText(arguments.getInt(EXTRA_BUTTON_TEXT));
        String measurementTypeString = arguments.getString("EXTRA_MEASUREMENT_TYPE");
        if (measurementTypeString != null) {
            // valueOf throws IllegalArgumentException unless the string matches a constant name
            // exactly; for example, "weight" fails where "WEIGHT" works.
            measurementType = MeasurementType.valueOf(measurementTypeString);
        } else {
            measurementType = MeasurementType.WEIGHT;
        }
        String redirectToString = arguments.getString(EXTRA_REDIRECT_TO);
        if (redirectToString != null) {
            redirectTo = RedirectTo.valueOf(redirectToString);
        } else {
            redirectTo = RedirectTo.GRAPH;
        }
        context.setTitle(R.string.weight_graph_title);
        view.findViewById(R.id.graph_dialog_button).setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = new FragmentContext(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (measurementType == MeasurementType.WEIGHT) {
            context.setTitle(R.string.do_more_log_weight);
        }
    }

    @Override
    public void onClick(View view) {
        if (redirectTo == RedirectTo.ADD_MEASUREMENT) {
            Intent intent = new Intent(context, MeasurementInputActivity.class);
            // Passes the type as its enum name under the same literal key used when the arguments
            // are read.
            intent.putExtra("EXTRA_MEASUREMENT_TYPE", measurementType.name());
            context.startActivity(intent);
        } else if (redirectTo == RedirectTo.GRAPH) {
            context.startActivity(MeasurementGraphFragment.getMeasurementGraphIntent(context, measurementType));
        }
    }
}
