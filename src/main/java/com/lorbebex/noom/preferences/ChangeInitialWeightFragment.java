/*
 * Edits the weight at the start of the weight-loss program. It saves the new start weight, then
 * moves the target up to it if the target would otherwise lie above the start. It also records the
 * value as a weigh-in on the program's start date, updating any existing weigh-in for that date
 * instead of adding a second one.
 */
package com.lorbebex.noom.preferences;

import android.view.View;
import android.widget.TextView;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.resources.R;

import org.threeten.bp.LocalDate;

public class ChangeInitialWeightFragment extends AbstractChangeWeightSettingFragment {

    private WeightlossSettings settings;

    @Override
    protected void postViewCreated(View view) {
        settings = new WeightlossSettings(context);
    }

    @Override
    protected void initializeInfoView(TextView infoTextView) {
        infoTextView.setText(R.string.preferences_title_initial_weight);
    }

    @Override
    protected void initializeWeightPicker(WeightPicker weightPicker) {
        weightPicker.setCurrentValueInKg(settings.getStartWeight());
    }

    @Override
    protected void onWeightSelected(float newWeightInKg) {
        settings.updateStartWeightInKgForCurrentProgram(newWeightInKg);
        // The start weight is already saved when adjustTargetWeight reads it. The weight to lose
        // therefore becomes 0 and the duration is clamped to one week. Example: start 70 kg with
        // target 72 kg gives a goal of 0 kg over 1 week.
        if (newWeightInKg < settings.getTargetWeightInKg()) {
            ChangeTargetWeightFragment.adjustTargetWeight(settings, newWeightInKg);
        }

        ActionStore actionStore = DataStore.getInstance(context).actions();
        LocalDate localDate = DateUtils.getLocalDateFromTimeInMillis(this.settings.getStartTime());
        // Looks up the weigh-in logged on the program start date, so repeated edits update one
        // entry.
        WeighInAction weighInAction = actionStore.query()
                .byDate(localDate)
                .byType(WeighInAction.class)
                .fetchOne();
        if (weighInAction == null) {
            weighInAction = new WeighInAction(localDate, newWeightInKg);
        } else {
            weighInAction.setWeightInKg(newWeightInKg);
        }
        // Marked as not logged during signup, since it was entered from preferences.
        weighInAction.setLoggedInSignupFlow(false);
        DataStore.getInstance(context).actions().store(weighInAction);
    }
}
