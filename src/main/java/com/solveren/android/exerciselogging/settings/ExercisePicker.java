package com.solveren.android.exerciselogging.settings;

import android.view.View;
import android.widget.TextView;

import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.exercisetype.Query;

import java.util.List;

/**
 * A view that shows an exercise type and, when touched, lets the user pick another from a list.
 * The choice is stored under the preference key.
 */
public class ExercisePicker implements PreferenceListPickerDialog.OnPreferenceItemSelectedListener {

    private final TextView nameView;
    private final View pickerView;
    private final PreferenceListPickerDialog dialog;

    private ExercisePicker(TextView nameView, View pickerView, PreferenceListPickerDialog dialog) {
        this.nameView = nameView;
        this.pickerView = pickerView;
        this.dialog = dialog;
    }

    /**
     * @param preferenceKey the key the chosen type is stored under
     * @param nameViewId    the text view that shows the chosen type's name
     * @param pickerViewId  the view that opens the list when touched
     * @param query         the types offered; null offers all
     */
    public static ExercisePicker getExercisePicker(final FragmentContext context, View rootView,
                                                   String preferenceKey, int nameViewId, int pickerViewId,
                                                   Query query) {
        if (query == null) {
            query = new Query() {
                @Override
                public boolean doesExerciseTypeMatchQuery(ExerciseType exerciseType) {
                    return true;
                }
            };
        }
        List<ExerciseType> exerciseTypes = ExerciseTypeDatabase.performQuery(query).getExerciseTypes();
        String[] names = new String[exerciseTypes.size()];
        String[] values = new String[exerciseTypes.size()];
        for (int i = 0; i < exerciseTypes.size(); i++) {
            ExerciseType exerciseType = exerciseTypes.get(i);
            names[i] = context.getString(ExerciseStrings.get(exerciseType).name);
            values[i] = exerciseType.getStringRepresentation();
        }
        PreferenceListPickerDialog dialog = new PreferenceListPickerDialog(context, preferenceKey, names, values,
                UserSettings.DEFAULT_EXERCISE_TYPE.getStringRepresentation());

        final ExercisePicker picker = new ExercisePicker((TextView) rootView.findViewById(nameViewId),
                rootView.findViewById(pickerViewId), dialog);
        dialog.addOnPreferenceItemSelectedListener(picker);
        picker.pickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dialog.showDialog(context);
            }
        });
        return picker;
    }

    public PreferenceListPickerDialog getDialog() {
        return dialog;
    }

    /**
     * Shows the chosen type's name.
     */
    public void update() {
        String name = dialog.getCurrentEntry();
        if (name != null && nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * Shows the type as chosen without storing it.
     */
    public void setValueWithoutSaving(ExerciseType exerciseType) {
        dialog.setStoreSelectedSettingAsPreference(false);
        dialog.setValueWithoutSaving(exerciseType.getStringRepresentation());
        update();
    }

    public void setEnabled(boolean enabled) {
        pickerView.setEnabled(enabled);
        pickerView.setClickable(enabled);
    }

    @Override
    public void onDialogClosed(int newSelection) {
        update();
    }
}
