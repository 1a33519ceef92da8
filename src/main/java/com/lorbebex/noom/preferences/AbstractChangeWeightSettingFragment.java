/*
 * Base screen for editing one weight value with a WeightPicker; the chosen value is committed when
 * the picker is clicked, after which the screen closes. onViewCreated inflates nothing itself; it
 * builds the shared FragmentContext, looks up the views, calls postViewCreated, and only then
 * calls initializeInfoView and initializeWeightPicker, so subclasses can set up their own state
 * first. A click reads the picker in kilograms and passes it to onWeightSelected. saveUserProfile
 * recomputes the calorie budget for the current date, stores the profile and schedules a delayed
 * server sync.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.resources.R;

import java.util.Calendar;

public abstract class AbstractChangeWeightSettingFragment extends BaseFragment implements View.OnClickListener {

    private WeightPicker weightPicker;
    private TextView infoTextView;

    protected FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adjust_weight_setting_modal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before postViewCreated and the initialize hooks, since subclasses build their
        // settings objects from this context.
        context = new FragmentContext(this);
        infoTextView = (TextView) view.findViewById(R.id.adjust_weight_info_text);
        weightPicker = (WeightPicker) view.findViewById(R.id.weight_picker);
        weightPicker.setOnClickListener(this);
        // Must run before the initialize hooks, because subclasses create the settings those hooks
        // read here.
        postViewCreated(view);

        initializeInfoView(infoTextView);
        initializeWeightPicker(weightPicker);
    }

    protected abstract void initializeWeightPicker(WeightPicker weightPicker);

    protected abstract void initializeInfoView(TextView infoTextView);

    protected abstract void onWeightSelected(final float newWeightInKg);

    protected void postViewCreated(View view) { }

    @Override
    public void onClick(View v) {
        float newWeightInKg = weightPicker.getCurrentValueInKg();
        onWeightSelected(newWeightInKg);
        // Finishing happens after onWeightSelected returns, so subclass saves complete before the
        // screen closes.
        context.finish();
    }

    protected UserProfile getLatestUserProfile() {
        UserProfileTable userProfileTable = new UserProfileTable(context);
        return userProfileTable.getLatestProfileOrDefault();
    }

    protected void saveUserProfile(UserProfile userProfile) {
        // The budget is derived from the edited profile at the current time, so it must be set
        // before the profile is saved.
        int calorieBudget = new CalorieBudgetUpdater(context).getCalorieBudgetForDateAndProfile(userProfile, Calendar.getInstance());
        userProfile.setCalorieBudget(calorieBudget);
        UserProfileTable userProfileTable = new UserProfileTable(context);
        userProfileTable.saveProfileToDatabase(userProfile);
        CalorificReplicationService.scheduleDelayedSyncToServer(context);
    }
}
