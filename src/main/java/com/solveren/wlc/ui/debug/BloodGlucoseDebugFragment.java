/*
 * Supplies the blood glucose debug menu: one header followed by thirteen entries, each identified
 * by a string resource id. Tapping one of the first nine entries opens the measuring screen in a
 * modal card, put into the matching ViewState. Tapping one of the four error entries shows that
 * error dialog through a static helper on BloodGlucoseMeasureFragment and opens no screen. Any
 * other id returns false, so the base class shows its unhandled-item dialog.
 */
package com.solveren.wlc.ui.debug;

import android.content.Intent;

import com.solveren.wlc.bloodglucose.BloodGlucoseMeasureFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class BloodGlucoseDebugFragment extends AbstractDebugFragment {

    @Override
    protected List<DebugAdapter.DebugItem> getDebugItems() {
        // The order here is the display order. Each id listed here also needs a branch in
        // handleItemClick, or tapping it only shows the base class's unhandled-item dialog.
        int[] dialog_title_res_ids = {
                R.string.debug_bg_select_timeslow,
                R.string.debug_bg_bluetooth_not_supported,
                R.string.debug_bg_bluetooth_not_enabled,
                R.string.debug_bg_bluetooth_pair_device,
                R.string.debug_bg_bluetooth_turn_on_device,
                R.string.debug_bg_meter_not_connected,
                R.string.debug_bg_meter_insert_strip,
                R.string.debug_bg_meter_strip_inserted,
                R.string.debug_bg_meter_analyzing,
                R.string.debug_bg_error_connection,
                R.string.debug_bg_error_low_battery,
                R.string.debug_bg_error_measurement,
                R.string.debug_bg_error_used_strip
        };
        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<DebugAdapter.DebugItem>();
        // Produces 14 items: the debug_bg_title header at position 0 and these thirteen ids at
        // positions 1 to 13.
        addItemsFromTitleResIds(items, R.string.debug_bg_title, dialog_title_res_ids);
        return items;
    }

    @Override
    protected boolean handleItemClick(int titleResId) {
        // Only the screen-state branches assign this. Every other branch returns first, so the
        // variable is definitely assigned when the launch below runs.
        BloodGlucoseMeasureFragment.ViewState viewState;
        if (titleResId == R.string.debug_bg_select_timeslow) {
            viewState = BloodGlucoseMeasureFragment.ViewState.SELECT_TIME_SLOT;
        } else if (titleResId == R.string.debug_bg_bluetooth_not_supported) {
            viewState = BloodGlucoseMeasureFragment.ViewState.BLUETOOTH_NOT_SUPPORTED;
        } else if (titleResId == R.string.debug_bg_bluetooth_not_enabled) {
            viewState = BloodGlucoseMeasureFragment.ViewState.BLUETOOTH_NOT_ENABLED;
        } else if (titleResId == R.string.debug_bg_bluetooth_pair_device) {
            viewState = BloodGlucoseMeasureFragment.ViewState.BLUETOOTH_PAIR_DEVICE;
        } else if (titleResId == R.string.debug_bg_bluetooth_turn_on_device) {
            viewState = BloodGlucoseMeasureFragment.ViewState.BLUETOOTH_TURN_ON_DEVICE;
        } else if (titleResId == R.string.debug_bg_meter_not_connected) {
            viewState = BloodGlucoseMeasureFragment.ViewState.METER_NOT_CONNECTED;
        } else if (titleResId == R.string.debug_bg_meter_insert_strip) {
            viewState = BloodGlucoseMeasureFragment.ViewState.METER_INSERT_STRIP;
        } else if (titleResId == R.string.debug_bg_meter_strip_inserted) {
            viewState = BloodGlucoseMeasureFragment.ViewState.METER_STRIP_INSERTED;
        } else if (titleResId == R.string.debug_bg_meter_analyzing) {
            viewState = BloodGlucoseMeasureFragment.ViewState.METER_ANALYZING;
        } else if (titleResId == R.string.debug_bg_error_connection) {
            // The error entries show their dialog over the current screen using this fragment's
            // context. They then return at once, skipping the activity launch.
            BloodGlucoseMeasureFragment.showConnectError(context);
            return true;
        } else if (titleResId == R.string.debug_bg_error_low_battery) {
            BloodGlucoseMeasureFragment.showLowBatteryError(context);
            return true;
        } else if (titleResId == R.string.debug_bg_error_measurement) {
            BloodGlucoseMeasureFragment.showMeasurementIssueError(context);
            return true;
        } else if (titleResId == R.string.debug_bg_error_used_strip) {
            BloodGlucoseMeasureFragment.showUsedStripError(context);
            return true;
        } else {
            // For an id this menu does not know, returning false makes
            // AbstractDebugFragment.onItemClick show its fallback dialog.
            return false;
        }
        // Reached only after one of the nine screen-state branches has picked a state.
        launchBloodGlucoseScreenToViewState(viewState);
        return true;
    }

    private void launchBloodGlucoseScreenToViewState(BloodGlucoseMeasureFragment.ViewState viewState) {
        // The state is sent in the intent as the enum constant's name() string under
        // "EXTRA_DEBUG_VIEW_STATE", not as the enum itself. Renaming a ViewState constant
        // therefore changes the string that is sent.
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseMeasureFragment.class)
                .putExtra("EXTRA_DEBUG_VIEW_STATE", viewState.name());
        context.startActivity(intent);
    }

}
