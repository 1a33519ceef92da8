/*
 * First page of the weight-loss setup flow. It inflates the setup screen, hands it to a weight
 * controller tied to the hosting multi-page activity, and sets the page's info text. The activity
 * calls updateProfile when leaving this page, so the controller writes the entered weight into the
 * profile.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.noom.setup.WeightActivityController;
import com.lorbebex.resources.R;

public class CurrentWeightFragment extends BaseFragment {

    private View containerView;
    private WeightActivityController weightActivityController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.setup_screen, container, false);
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller is built only once the view exists. The cast requires the host activity
        // to be a MultiPageActivity.
        weightActivityController = new WeightActivityController((MultiPageActivity) getActivity(),
                containerView);

        final TextView infoTextView = (TextView) containerView.findViewById(R.id.noom_setup_info_text);
        infoTextView.setText(R.string.current_weight_info_text);
    }

    public void updateProfile() {
        // Before onViewCreated has run there is no controller, so the call does nothing.
        if (weightActivityController != null) {
            weightActivityController.updateProfile();
        }
    }
}
