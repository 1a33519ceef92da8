/*
 * Shows the target-weight setup screen inside a multi-page activity. The fragment inflates the
 * shared setup layout and keeps its root view, then builds a TargetWeightActivityController on
 * that view once the view exists and fills in the info text. Profile updates from outside are
 * passed on to that controller.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.noom.setup.TargetWeightActivityController;
import com.lorbebex.resources.R;

public class TargetWeightFragment extends BaseFragment {

    private TargetWeightActivityController targetWeightActivityController;
    private View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.setup_screen, container, false);
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the host activity to be a MultiPageActivity; any other host throws
        // ClassCastException here.
        targetWeightActivityController = new TargetWeightActivityController((MultiPageActivity)getActivity(), containerView);
        ((TextView)containerView.findViewById(R.id.noom_setup_info_text)).setText(R.string.target_weight_info_text);
    }

    public void updateProfile() {
        // The controller stays null until onViewCreated has run, so a call made before the view
        // exists does nothing.
        if (targetWeightActivityController != null) {
            targetWeightActivityController.updateProfile();
        }
    }
}
