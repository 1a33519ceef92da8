/*
 * Supplies the blood pressure debug menu: one header followed by thirteen entries. Nine of them
 * (four Bluetooth states, three cuff states, connecting and measuring) open the measuring screen
 * in a modal card, put into that ViewState. The other four show an error or reliability dialog
 * directly through static helpers on BloodPressureMeasureFragment. Any other id returns false and
 * falls through to the base class's unhandled-item dialog.
 */
package com.solveren.wlc.ui.debug;

import android.content.Intent;

import com.solveren.wlc.bloodpressure.BloodPressureMeasureFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDebugFragment extends AbstractDebugFragment {

    @Override
    protected List<DebugAdapter.DebugItem> getDebugItems() {
        // The array order is the row order shown under the header. Any id added here needs a
        // matching branch below, or its tap only produces the fallback dialog.
        int[] dialog_title_res_ids = {
                R.string.debug_bp_bluetooth_not_supported,
                R.string.debug_bp_bluetooth_not_enabled,
                R.string.debug_bp_bluetooth_pair_device,
                R.string.debug_bp_bluetooth_turn_on_device,
                R.string.debug_bp_cuff_not_connected,
                R.string.debug_bp_cuff_not_on_arm,
                R.string.debug_bp_cuff_tutorial,
                R.string.debug_bp_connecting,
                R.string.debug_bp_measuring,
                R.string.debug_bp_error_connection,
                R.string.debug_bp_error_low_battery,
                R.string.debug_bp_error_measurement,
                R.string.debug_bp_error_measurement_reliability
        };
        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<DebugAdapter.DebugItem>();
        // Produces 14 items: the debug_bp_title header at position 0, then these ids at positions
        // 1 to 13.
        addItemsFromTitleResIds(items, R.string.debug_bp_title, dialog_title_res_ids);
        return items;
    }

    @Override
    protected boolean handleItemClick(int titleResId) {
        // Only the nine screen-state branches set this. The dialog and unknown branches all
        // return, so it is always assigned by the time the launch call runs.
        BloodPressureMeasureFragment.ViewState viewState;
        if (titleResId == R.string.debug_bp_bluetooth_not_supported) {
            viewState = BloodPressureMeasureFragment.ViewState.BLUETOOTH_NOT_SUPPORTED;
        } else if (titleResId == R.string.debug_bp_bluetooth_not_enabled) {
            viewState = BloodPressureMeasureFragment.ViewState.BLUETOOTH_NOT_ENABLED;
        } else if (titleResId == R.string.debug_bp_bluetooth_pair_device) {
            viewState = BloodPressureMeasureFragment.ViewState.BLUETOOTH_PAIR_DEVICE;
        } else if (titleResId == R.string.debug_bp_bluetooth_turn_on_device) {
            viewState = BloodPressureMeasureFragment.ViewState.BLUETOOTH_TURN_ON_DEVICE;
        } else if (titleResId == R.string.debug_bp_cuff_not_connected) {
            viewState = BloodPressureMeasureFragment.ViewState.CUFF_NOT_CONNECTED;
        } else if (titleResId == R.string.debug_bp_cuff_not_on_arm) {
            viewState = BloodPressureMeasureFragment.ViewState.CUFF_NOT_ON_ARM;
        } else if (titleResId == R.string.debug_bp_cuff_tutorial) {
            viewState = BloodPressureMeasureFragment.ViewState.CUFF_TUTORIAL;
        } else if (titleResId == R.string.debug_bp_connecting) {
            viewState = BloodPressureMeasureFragment.ViewState.CONNECTING;
        } else if (titleResId == R.string.debug_bp_measuring) {
            viewState = BloodPressureMeasureFragment.ViewState.MEASURING;
        } else if (titleResId == R.string.debug_bp_error_connection) {
            // The dialog entries use this fragment's context to show the dialog in place. They
            // return true straight away, so no activity is started.
            BloodPressureMeasureFragment.showConnectionErrorDialog(context);
            return true;
        } else if (titleResId == R.string.debug_bp_error_low_battery) {
            BloodPressureMeasureFragment.showLowBatteryDialog(context);
            return true;
        } else if (titleResId == R.string.debug_bp_error_measurement) {
            BloodPressureMeasureFragment.showMeasurementIssueDialog(context);
            return true;
        } else if (titleResId == R.string.debug_bp_error_measurement_reliability) {
            BloodPressureMeasureFragment.showMeasurementReliabilityDialog(context);
            return true;
        } else {
            // Returning false leaves the tap to AbstractDebugFragment.onItemClick, which shows its
            // "Unhandled item clicked" dialog.
            return false;
        }
        // Only the screen-state branches reach this point.
        launchBloodPressureScreenToViewState(viewState);
        return true;
    }

    private void launchBloodPressureScreenToViewState(BloodPressureMeasureFragment.ViewState viewState) {
        // The chosen state goes into the intent as its enum name() string under
        // "EXTRA_DEBUG_VIEW_STATE". Renaming a constant in BloodPressureMeasureFragment.ViewState
        // changes the value sent.
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodPressureMeasureFragment.class)
                .putExtra("EXTRA_DEBUG_VIEW_STATE", viewState.name());
        context.startActivity(intent);
    }

}
