/*
 * Runs the pedometer screen. It inflates the layout, then either fills a promotional banner with
 * bullet text and a store button or hides the banner, and hands step display and pause state to a
 * PedometerController built in onViewCreated. Resume, pause and options-menu events are forwarded
 * to that controller, so it must exist before any of them arrive. Menu items open exercise
 * preferences, an adjust-steps dialog or the history screen, or toggle pausing.
 */
package com.solveren.wlc.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.activitymonitor.CompatibilityUtils;
import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.MarketUtils;
import com.lorbebex.common.android.utils.StringResourceUtils;
import com.lorbebex.resources.R;

public class PedometerFragment extends BaseFragment implements View.OnClickListener {

    private FragmentContext context;
    private PedometerController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pedometer_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);

        // The banner is shown only when the app configuration allows it, the target app is not
        // installed, the locale country is not "kr" and the device is not flagged incompatible; if
        // any check fails, the whole banner view is hidden.
        if (AppConfiguration.get().allowForwardingPedometerToNoomWalk()
                && !SyncUtils.isNoomWalkInstalled(context)
                && !LocaleUtils.isCountry("kr")
                && !CompatibilityUtils.isDeviceIncompatible()) {
            CharSequence bulletText = StringResourceUtils
                    .getBulletSpan(getResources(), R.array.noom_walk_pedometer_banner_description);
            TextView bullets = (TextView) view.findViewById(R.id.bullet_text);
            bullets.setText(bulletText);

            View downloadButton = view.findViewById(R.id.goto_market_button);
            downloadButton.setOnClickListener(this);
        } else {
            view.findViewById(R.id.noom_walk_banner).setVisibility(View.GONE);
        }

        // The controller works on the inflated view and the shared FragmentContext, so it is
        // created only once both exist.
        controller = new PedometerController(context, view);
        // Enabled after the controller is assigned, because onCreateOptionsMenu and
        // onPrepareOptionsMenu both dereference it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.goto_market_button) {
            // MarketUtils builds the intent from the package id and tag string, and the hosting
            // activity launches it.
            Intent marketIntent = MarketUtils.goToMarketIntent(context, "com.solveren.walk", "pedometer_banner_2013_07_11");
            getActivity().startActivity(marketIntent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removing the group first stops repeated menu creation from stacking a second copy of the
        // same items.
        menu.removeGroup(R.id.menu_pedometer);
        inflater.inflate(R.menu.pedometer, menu);

        controller.setOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The controller refreshes its view each time the menu is about to be shown.
        controller.updateView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item this fragment knows is reported as handled; any other item falls through to
        // the superclass result.
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.pedometer_menu_settings) {
            startActivity(BasePreferenceFragment
                    .getIntent(context, R.string.preference_filename_exercise, R.string.preferences_title_exercise_tracking));
        } else if (itemId == R.id.pedometer_menu_adjust_steps) {
            // The dialog gets the controller and the current step count as its starting value.
            new PedometerAdjustStepsDialogController(context, controller, controller.getCurrentStepCount()).show();
        } else if (itemId == R.id.pedometer_pause) {
            controller.flipPedometerActiveState();
        } else if (itemId == R.id.pedometer_menu_history) {
            goToHistory();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void goToHistory() {
        // Launches the history activity through LaunchUtils without clearing the existing back
        // stack.
        Intent intent = LaunchUtils
                .createIntentToLaunchActivityToTopWithoutDestroyingStackHistory(context, PedometerHistoryActivity.class);
        startActivity(intent);
    }
}
