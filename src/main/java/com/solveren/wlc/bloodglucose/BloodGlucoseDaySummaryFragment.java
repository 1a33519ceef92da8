/*
 * Shows every blood glucose reading for one target, named by a UUID in the launching intent; the
 * UUID may identify an assignment or a single action. onViewCreated wires up the list, the stores
 * and the stacked buttons, and reads the day being shown. onResume refills the adapter each time
 * the screen comes back, and closes the activity when nothing is found. Tapping a reading opens
 * the entry screen in update mode. The buttons start either a device measurement or manual
 * logging, depending on the curriculum's tracking mode and on whether the day is today.
 */
package com.solveren.wlc.bloodglucose;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.AssignmentStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;

public class BloodGlucoseDaySummaryFragment extends BaseFragment implements View.OnClickListener, ListView.OnItemClickListener {

    /**
     * Key of the intent extra holding the UUID; onResume tries it first as an assignment, then as
     * an action.
     */
    public static final String EXTRA_TARGET_UUID = "TARGET_UUID";
    private ActionStore actionStore;
    private AssignmentStore assignmentStore;
    private BloodGlucoseActionAdapter adapter;
    private ListView measurementsList;
    private FragmentContext context;
    private StackedButton stackedButton;
    private LocalDate date;
    /**
     * Kept as a field so bindUI can reassign the positive button to manual logging for days other
     * than today.
     */
    private View.OnClickListener logManuallyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blood_glucose_day_summary_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = new FragmentContext(this);

        actionStore = DataStore.getInstance(context).actions();
        assignmentStore = DataStore.getInstance(context).assignments();

        adapter = new BloodGlucoseActionAdapter(context);
        measurementsList = (ListView) view.findViewById(R.id.blood_glucose_measurements_list);
        measurementsList.setAdapter(adapter);
        measurementsList.setOnItemClickListener(this);

        this.stackedButton = (StackedButton) view.findViewById(R.id.blood_glucose_day_summary_stacked_button);

        logManuallyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startManualLogging();
            }
        };

        // The positive button goes through onClick, which chooses device or manual logging by
        // mode; the negative button always starts manual logging.
        stackedButton
            .getPositiveButton()
            .setOnClickListener(this)
            .and()
            .getNegativeButton()
            .setOnClickListener(logManuallyListener);

        CurriculumConfiguration.BloodGlucoseTrackingMode mode = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().bloodGlucoseTrackingMode;
        // In manual-only mode, onClick also falls through to manual logging, so the negative
        // button would do the same thing and is hidden.
        if (mode == CurriculumConfiguration.BloodGlucoseTrackingMode.MANUAL_ONLY) {
            stackedButton.hideNegativeButton();
        }

        // The date comes from the intent or saved state and defaults to today; bindUI must run
        // after this because it checks the date.
        date = ActivityDataUtils.getLocalDate(LocalDate.now(), getActivity().getIntent(), savedInstanceState);

        bindUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first, so coming back from an edit or a delete shows a fresh list rather than
        // appending the same readings again.
        adapter.clear();

        // Load from Intent
        UUID uuid = (UUID)getActivity().getIntent().getExtras().get(EXTRA_TARGET_UUID);

        // Try assignment
        Assignment assignment = assignmentStore.findByUuid(uuid);
        if (assignment != null) {
            // An assignment with no linked actions leaves the adapter empty. Otherwise
            // expandAssignment fills its expanded actions, which are converted to blood glucose
            // actions for the list.
            if (assignment.getLinkedActions().size() > 0) {
                DataStore dataStore = DataStore.getInstance(context);
                dataStore.expandAssignment(assignment);
                List<BloodGlucoseAction> actions= CollectionUtils.changeListItemType(assignment.getExpandedActions());
                adapter.addAll(actions);
            }
        } else {
            // Try action
            BloodGlucoseAction action = (BloodGlucoseAction) actionStore.findByUuid(uuid);
            // The UUID may match neither an assignment nor an action, which leaves the list empty.
            if (action != null) {
                adapter.add(action);
            }
        }

        // No content means no summary.
        if (adapter.getCount() == 0) {
            // onResume runs again after returning from the entry screen, so deleting the last
            // reading also closes this summary.
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passing the action's UUID under the entry screen's key opens that screen in update mode.
        // The current date is attached so both screens refer to the same day.
        BloodGlucoseAction action = adapter.getItem(position);

        Intent resultsIntent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseEntryFragment.class)
                .putExtra(BloodGlucoseEntryFragment.ENTRY_UUID_KEY, action.getUuid());

        resultsIntent = new ActivityDataUtils.ActivityStarter(context, resultsIntent)
                .withCurrentDate(date)
                .getIntent();

        startActivity(resultsIntent);
    }

    @Override
    public void onClick(View v) {
        CurriculumConfiguration.BloodGlucoseTrackingMode mode = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().bloodGlucoseTrackingMode;
        // Only the device-or-manual mode starts a device measurement; every other mode, including
        // manual-only, goes to manual logging.
        if (mode == CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL) {
            startLogging();
        } else {
            startManualLogging();
        }
    }

    private void bindUI() {
        // For any day other than today, the positive button is relabelled and rewired to manual
        // logging and the negative button is hidden, so only manual entry is offered.
        if (!DateUtils.isToday(date)) {
            stackedButton
                .getPositiveButton()
                .setText(R.string.blood_glucose_log_manually_button)
                .setOnClickListener(logManuallyListener)
                .and()
                .hideNegativeButton();
        }
    }

    private void startLogging() {
        // This screen finishes right after launching the measurement, so it is no longer behind it
        // on the back stack.
        SimpleModalCardActivity.startActivity(context, BloodGlucoseMeasureFragment.class);
        context.finish();
    }

    private void startManualLogging() {
        // The entry-screen intent becomes the forward target of the time-slot picker, so the user
        // picks a time slot first and then reaches manual entry for the same date.
        Intent forwardIntent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseEntryFragment.class);

        ActivityDataUtils.getActivityStarter(context, forwardIntent)
                .withCurrentDate(date);
        startActivity(BloodGlucoseTimeSlotFragment.createIntentWithForward(context, forwardIntent, date));
    }
}
