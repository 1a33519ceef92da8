/*
 * Shows a live step count as animated characters while the user shakes the phone. onViewCreated
 * creates a character animator and connects to the remote step-count service. Each new step
 * reported by the service is written as a zero-padded number, and onDestroy disconnects. makeView
 * builds the large, centered text views that ViewSwitcher.ViewFactory asks for.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.RemoteStepCountServiceConnection;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.uiutils.animation.CharacterAnimator;
import com.lorbebex.resources.R;

import java.util.Locale;

public class ShakePedometerFragment extends BaseFragment implements ViewSwitcher.ViewFactory,
        ActivityMonitorController.ActivityMonitorListener {

    private ViewGroup viewContainer;
    private CharacterAnimator animator;
    private RemoteStepCountServiceConnection stepCountServiceConnector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.learn_pedometer_shake, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewContainer = (ViewGroup) getView().findViewById(R.id.shake_step_container);
        // The animator is given this fragment, which implements ViewSwitcher.ViewFactory, along
        // with the per-character layout and the shake string.
        animator = new CharacterAnimator(getActivity(), viewContainer, this, R.layout.shake_character_layout,
                getString(R.string.shake));

        stepCountServiceConnector = new RemoteStepCountServiceConnection(getActivity(), this);
        // The connection stays open until onDestroy, so step updates reach onNewStep for as long
        // as the fragment exists.
        stepCountServiceConnector.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stepCountServiceConnector.disconnect();
    }

    @Override
    public void onNewStep(ActivityDay activityDay, int oldStepCount, int newStepCount) {
        // The count is padded to five digits, so 42 becomes 00042; counts above 99999 keep all
        // their digits.
        String stepString = String.format(Locale.getDefault(), "%05d", newStepCount);
        animator.setText(stepString);
    }

    @Override
    public View makeView() {
        CustomFontView view = new CustomFontView(getActivity(), null);

        AssetManager assets = getActivity().getAssets();
        // A typeface is loaded from assets again for each view created.
        Typeface typeface = Typeface.createFromAsset(assets, CustomFont.REGULAR.getPath());
        view.setTypeface(typeface);
        view.setTextSize(48);
        view.setTextColorId(R.color.grey_dark);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }
}
