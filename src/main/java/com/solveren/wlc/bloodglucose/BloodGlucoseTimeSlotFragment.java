/*
 * Hosts the time slot picker in a modal card and hands the chosen slot on in one of two ways,
 * depending on how the screen was started. createIntentWithForward stores a follow-up intent in
 * the starting arguments; on a choice, the slot is added to that intent, the intent is started and
 * this screen finishes. startActivityForResult instead starts the screen for a result, and the
 * slot comes back as a serializable extra that the registered listener reads. Both paths go
 * through createIntent, which passes the date so the picker can word its title for today or for a
 * past day.
 */
package com.solveren.wlc.bloodglucose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.threeten.bp.LocalDate;

/**
 * Screen that asks for the time slot of a blood glucose measurement. Either it forwards to a
 * given screen with the slot under "INITIAL_TIME_SLOT_KEY", or it returns the slot as its result.
 */
public class BloodGlucoseTimeSlotFragment extends BaseFragment {

    /**
     * Same callback as the view's, named here for callers of startActivityForResult.
     */
    public interface TimeSlotSelectedListener extends BloodGlucoseSelectTimeSlotView.TimeSlotSelectedListener {
    }

    private static final String EXTRA_FORWARD_INTENT = "EXTRA_FORWARD_INTENT";
    private static final String EXTRA_SELECTED_TIME_SLOT = "EXTRA_SELECTED_TIME_SLOT";
    /**
     * Checked in the result callback, so only this picker's result reaches the listener.
     */
    private static final int REQUEST_CODE_SELECT_TIME_SLOT = 4711;

    private FragmentContext context;

    public static Intent createIntentWithForward(Context context, Intent forwardIntent, LocalDate date) {
        return createIntent(context, date).putExtra(EXTRA_FORWARD_INTENT, forwardIntent);
    }

    public static void startActivityForResult(FragmentContext context, final TimeSlotSelectedListener listener, LocalDate date) {
        context.startActivityForResult(createIntent(context, date), REQUEST_CODE_SELECT_TIME_SLOT,
                new FragmentContext.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // A cancelled picker, a different request code or a missing data intent
                        // leaves the listener uncalled.
                        if (requestCode == REQUEST_CODE_SELECT_TIME_SLOT && resultCode == Activity.RESULT_OK && data != null) {
                            listener.onTimeSlotSelected(
                                    (BloodGlucoseAction.BloodGlucoseTimeSlot) data.getSerializableExtra(EXTRA_SELECTED_TIME_SLOT));
                        }
                    }
                });
    }

    private static Intent createIntent(Context context, LocalDate date) {
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseTimeSlotFragment.class);
        return ActivityDataUtils.getActivityStarter(context, intent).withCurrentDate(date).getIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = new FragmentContext(this);
        // Reads the date from the starting arguments or the saved state, with LocalDate.now()
        // passed as the default.
        LocalDate date = ActivityDataUtils.getLocalDate(LocalDate.now(), context.getStartingArguments(), savedInstanceState);

        BloodGlucoseSelectTimeSlotView view = new BloodGlucoseSelectTimeSlotView(context, DateUtils.isToday(date));
        view.setTimeSlotSelectedListener(new BloodGlucoseSelectTimeSlotView.TimeSlotSelectedListener() {
            @Override
            public void onTimeSlotSelected(BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
                onTimeSlotChosen(timeSlot);
            }
        });
        return view;
    }

    private void onTimeSlotChosen(BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
        Intent forwardIntent = context.getStartingArguments().getParcelable(EXTRA_FORWARD_INTENT);
        // The forward intent is present only when the screen was built by createIntentWithForward.
        // Otherwise the slot goes back as the activity result under EXTRA_SELECTED_TIME_SLOT,
        // which is the key the startActivityForResult callback reads.
        if (forwardIntent != null) {
            forwardIntent.putExtra(BloodGlucoseEntryFragment.INITIAL_TIME_SLOT_KEY, timeSlot);
            context.startActivity(forwardIntent);
            // Finishing after the start removes this picker from the back stack, leaving the
            // forwarded screen in its place.
            context.finish();
        } else {
            context.finishWithResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_TIME_SLOT, timeSlot));
        }
    }
}
