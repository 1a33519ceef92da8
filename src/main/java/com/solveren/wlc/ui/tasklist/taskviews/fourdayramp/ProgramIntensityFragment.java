/*
 * Hosts the program-intensity picker page. The controller is built after the view exists. Each
 * resume refreshes the picker from the shared temporary profile, so it reflects rate changes made
 * while the page was away.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.resources.R;

public class ProgramIntensityFragment extends BaseFragment {

    private View containerView;

    private ProgramIntensityFragmentController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.program_intensity_layout, container, false);
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller = new ProgramIntensityFragmentController(containerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onViewCreated, so the controller is already set here.
        controller.updateUI();
    }
}
