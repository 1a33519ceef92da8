/*
 * Drives the manual exercise entry screen. It wires an exercise-type picker, an intensity selector
 * and duration, distance and calorie pickers, fills them from ManualInputSettings, and saves the
 * result either as a new exercise or as changes to a loaded one. When the arguments name an
 * existing exercise, a TrackLoaderTask loads it and onTrackLoaded switches the screen to edit
 * mode. Changes to type, duration, distance or intensity rerun the calorie estimate, and in a new
 * entry a duration change first derives a distance. Every picker callback comes back to this class
 * and shares its fields.
 */
package com.solveren.android.exerciselogging.manualinput;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseIcons;
import com.solveren.android.exerciselogging.exercise.ExerciseManualInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.exercise.contentprovider.ExerciseInfoChangedBroadcaster;
import com.solveren.android.exerciselogging.history.TrackLoaderTask;
import com.solveren.android.exerciselogging.settings.ExercisePicker;
import com.solveren.android.exerciselogging.settings.PreferenceListPickerDialog;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.upload.ExerciseSenderService;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.ui.horizontalpicker.NumberPickerAdapter;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.measurements.InputPickerView;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.CardioTrainer.weightloss.reminders.Last7DaysNotificationManager;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.noom.coachredesign.ExtraTaskHelper;
import com.lorbebex.noom.ui.SegmentedControl;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ManualInputController implements TrackLoaderTask.OnTrackLoadedListener, PreferenceListPickerDialog.OnPreferenceItemSelectedListener, InputPickerView.ClosedStateListener, InputPickerView.OnLayoutChangedListener, InputPickerView.OnValueChangedListener<Float>, SegmentedControl.OnClickListener {

    private FragmentContext context;
    private final ManualInputSettings manualInputSettings;
    private final UserSettings userSettings;

    /**
     * Null for a new entry. Once onTrackLoaded sets it, saveExercise rewrites this exercise
     * instead of adding one, and saveSettings does nothing.
     */
    private Exercise editingExercise;
    /**
     * Created only when the arguments name an exercise the history manager can resolve. The
     * constructor checks it for null to decide whether to open the type dialog.
     */
    private TrackLoaderTask trackLoaderTask;

    private ExercisePicker exercisePickerHelper;
    /**
     * Mirrors the segmented control's selection; getIntensity reads it both for saving and for the
     * calorie estimate.
     */
    private Intensity currentWorkoutIntensity;
    private InputPickerView<Float> durationPicker;
    private InputPickerView<Float> distancePicker;
    private InputPickerView<Float> caloriesPicker;
    private SegmentedControl workoutIntensitySelector;
    private ImageView exercisePickerIcon;
    private View workoutIntensityLabel;

    /**
     * Decides which of the intensity selector and distance picker is shown, and whether duration
     * changes derive a distance.
     */
    private ExerciseType currentExerciseType;
    private final CalorieCalculator calorieCalculator;
    /**
     * Start time given to every saved exercise, built by ActivityDataUtils from the starting
     * arguments and the beginning of today.
     */
    private Calendar date;
    private ExerciseIcons exerciseIcons;

    /**
     * Picker ranges all start at zero; duration is in minutes, distance in the user's displayed
     * unit, and calories are whole numbers.
     */
    private static final int MIN_PICKER_VALUE = 0;
	private static final int MAX_DURATION_VALUE = 1000;
	private static final int MAX_DISTANCE_VALUE = 200;
	private static final int MAX_CALORIE_VALUE = 10000;

    @SuppressWarnings("unchecked")
    public ManualInputController(FragmentContext context, View rootView, Bundle startingArguments) {
        this.context = context;
        date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), startingArguments, null);
        calorieCalculator = new CalorieCalculator();
        manualInputSettings = new ManualInputSettings(context);
        userSettings = new UserSettings(context);
        exerciseIcons = new ExerciseIcons(context);
        String exerciseNumberKey = context.getString(R.string.existing_exercise_number_extra_key);
        // An exercise number in the arguments means edit mode; the number from the arguments is
        // mapped to a history number before loading.
        if (startingArguments.containsKey(exerciseNumberKey)) {
            int trackNumFromKey = startingArguments.getInt(exerciseNumberKey);
            ExerciseHistoryManager historyManager = getTrackHistoryManager(context);
            try {
                int trackNum = historyManager.getNumByKey(trackNumFromKey);
                trackLoaderTask = new TrackLoaderTask(context, this, trackNum);
                trackLoaderTask.executeInParallel();
            } catch (ExerciseNotFoundException e) {
                // If no exercise matches, the trace is printed and the screen carries on as a new
                // entry, because trackLoaderTask stays null.
                e.printStackTrace();
            }
        }
        // All views must exist before updateUiElements, which sets the icon, the visibilities and
        // the calorie estimate.
        initializeUiElements(rootView);
        updateUiElements(manualInputSettings.getManualExerciseType());
        // For a new entry the type dialog opens at once; in edit mode the type comes from the
        // loaded exercise instead.
        if (trackLoaderTask == null) {
            exercisePickerHelper.getDialog().showDialog(context);
        }
    }

    /**
     * currentExerciseType is set before the pickers so it holds a type from the start;
     * updateUiElements sets it again right after.
     */
    private void initializeUiElements(View rootView) {
        currentExerciseType = manualInputSettings.getManualExerciseType();
        initializeExerciseTypePickerAndDialog(rootView);
        initializeDurationPicker(rootView);
        initializeWorkoutIntensity(rootView);
        initializeDistancePicker(rootView);
        initializeCaloriesPicker(rootView);
    }

    private void initializeExerciseTypePickerAndDialog(View rootView) {
        exercisePickerHelper = ExercisePicker.getExercisePicker(context, rootView,
                ManualInputSettings.KEY_MANUAL_EXERCISE_TYPE,
                R.id.manual_input_exercise_type_name, R.id.exercise_type_picker, null);
        exercisePickerIcon = (ImageView)rootView.findViewById(R.id.select_exercise_icon);

        // Lets onDialogClosed hear each new type choice.
        exercisePickerHelper.getDialog().addOnPreferenceItemSelectedListener(this);
        exercisePickerHelper.update();
    }

    private void initializeDurationPicker(View rootView) {
        durationPicker = (InputPickerView<Float>)rootView.findViewById(R.id.new_manual_input_duration);
        durationPicker.setLabel(context.getString(R.string.manual_input_duration_label));
        durationPicker.setFormatting(context.getString(R.string.manual_input_duration_format_string));
		durationPicker.setValuePickerAdapter(new NumberPickerAdapter(context, MIN_PICKER_VALUE, MAX_DURATION_VALUE,
				NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeWhole, NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeTenths));
        // The value listener is registered only after the picker's first layout (onLayoutChanged),
        // which reports the restored value, so restoring it does not recalculate distance or calories.
        durationPicker.forceSetValue((float) manualInputSettings.getManualExerciseDuration());
		durationPicker.setClosedStateListener(this);
        durationPicker.setLayoutChangedListener(this);
    }

    private void initializeWorkoutIntensity(View rootView) {
        workoutIntensitySelector = (SegmentedControl)rootView.findViewById(R.id.manual_input_workout_intensity);
        workoutIntensityLabel = rootView.findViewById(R.id.manual_input_workout_intensity_label);
        ArrayList<Integer> intensities = new ArrayList<Integer>();
        intensities.add(R.string.manual_input_intensity_low);
        intensities.add(R.string.manual_input_intensity_medium);
        intensities.add(R.string.manual_input_intensity_high);
        workoutIntensitySelector.initWithItems(intensities);
        // The restored intensity is selected before the click listener is attached, so restoring
        // it never reaches onItemSelected.
        setIntensity(manualInputSettings.getManualWorkoutIntensityState());
        workoutIntensitySelector.setOnClickListener(this);
    }

    private void initializeDistancePicker(View rootView) {
        distancePicker = (InputPickerView<Float>) rootView.findViewById(R.id.manual_input_distance_picker);
		distancePicker.setLabel(context.getString(R.string.manual_input_distance_label));
        // Only the format string follows the unit preference; the value itself is converted below.
        if (userSettings.isDisplayingImperialUnits()) {
        	distancePicker.setFormatting(context.getString(R.string.manual_input_distance_imperial_format_string));
        } else {
        	distancePicker.setFormatting(context.getString(R.string.manual_input_distance_metric_format_string));	
        }
        distancePicker.setValuePickerAdapter(new NumberPickerAdapter(context, MIN_PICKER_VALUE, MAX_DISTANCE_VALUE,
                NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeTenths, NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeTenths));
        // Distance is stored in meters and shown in the user's unit, so the default 4000 m appears
        // as 4.0 when kilometers are displayed.
        float distanceInMeters = manualInputSettings.getManualExerciseDistance();
        float distanceToDisplay = (float)DistanceConversionUtils.convert(distanceInMeters, DistanceConversionUtils.UnitType.METER, userSettings.getDisplayedDistanceUnit());
        distancePicker.forceSetValue(distanceToDisplay);
		// This listener is attached at once; a distance change only reruns the calorie estimate in
		// onValueChanged.
		distancePicker.setValueChangedListener(this);
        distancePicker.setClosedStateListener(this);
        distancePicker.setLayoutChangedListener(this);
    }

	private void initializeCaloriesPicker(View rootView) {
		caloriesPicker = (InputPickerView<Float>) rootView.findViewById(R.id.manual_input_calories_picker);
		caloriesPicker.setLabel(context.getString(R.string.manual_input_estimated_calories_label));
		caloriesPicker.setFormatting(context.getString(R.string.manual_input_estimated_calories_format_string));
		caloriesPicker.setValuePickerAdapter(new NumberPickerAdapter(context, MIN_PICKER_VALUE, MAX_CALORIE_VALUE,
				NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeWhole, NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeTenths));
		caloriesPicker.forceSetValue((float) manualInputSettings.getManualExerciseCalories());
		// The calorie picker gets no value listener, so a hand-entered calorie value stays until a
		// type, duration, distance or intensity change replaces it with an estimate.
		caloriesPicker.setClosedStateListener(this);
		caloriesPicker.setLayoutChangedListener(this);
	}

    /**
     * Writes the exercise, then refreshes what depends on exercise history: the notification, the
     * change broadcast, the calorie budget, the upload and an extra task. In edit mode the
     * exercise returned is editingExercise itself.
     */
    public Exercise saveExercise() {
    	Exercise exercise;
        if (editingExercise != null) {
        	exercise = saveEditedExerciseToDisk();
        } else {
        	exercise = saveManualExerciseToDisk();
        }
		Last7DaysNotificationManager.showOrUpdateNotification(context);

		ExerciseInfoChangedBroadcaster.onExerciseInfoChanged(context);
		// The budget is updated for the local day of the saved exercise's start time, which need
		// not be today.
		CalorieBudgetUpdater.update(context, DateUtils.getLocalDateFromTimeInMillis(exercise.getStartTime()));

        // This causes the newly saved exercise to be sent to the server.
        ExerciseSenderService.sendTracksIfNecessary(context, true);

        new ExtraTaskHelper(context).maybeAddExerciseAsTask(exercise);

        return exercise;
    }

    /**
     * Remembers the current inputs as defaults for the next manual entry. Distance is stored in
     * meters, and the note is always cleared. An edit leaves them alone, and a hidden distance
     * tape keeps the remembered distance.
     */
    void saveSettings() {
        if (editingExercise != null) {
            return;
        }
        // Distance is remembered only while its picker is shown, so a time-based type leaves the
        // remembered distance as it was.
        if (distancePicker.getVisibility() == View.VISIBLE && distancePicker.getValue() != null) {
            float distanceInMeters = (float)DistanceConversionUtils.convertToMeters(distancePicker.getValue(), userSettings.getDisplayedDistanceUnit());
            manualInputSettings.setManualExerciseDistance(distanceInMeters);
        }
        if (durationPicker.getValue() != null) {
            // Cut to whole minutes for storage.
            manualInputSettings.setManualExerciseDuration((int) ((float) durationPicker.getValue()));
        }
		manualInputSettings.setManualExerciseCalories(getCalories());
		manualInputSettings.setManualWorkoutIntensityState(getIntensity());
        manualInputSettings.setManualWorkoutNote("");
    }

    private Exercise saveManualExerciseToDisk() {
        // A new exercise starts with an empty note and manual info filled from the pickers.
        ManualExercise manualExercise = new ManualExercise(this.currentExerciseType, "");
        ExerciseManualInfo manualInfo = new ExerciseManualInfo(false);
        updateManualInfoWithValues(manualInfo);
        manualExercise.setManualInfo(manualInfo);
        Exercise exercise = manualExercise.saveToHistory(context);
        // Marks the history cache changed after the write, as the edit path also does.
        ExerciseHistoryManagerCache.notifyExerciseHistoryChanged();
        return exercise;
    }

    private Exercise saveEditedExerciseToDisk() {
        // The flag passed is true only when the loaded exercise was not manual; new entries pass
        // false.
        ExerciseManualInfo edit = new ExerciseManualInfo(!editingExercise.isManualExercise());
        updateManualInfoWithValues(edit);
        editingExercise.setManualInfo(edit);
        // An edit always clears the exercise's note.
        editingExercise.setExerciseNote("");

        ExerciseHistoryManager historyManager = getTrackHistoryManager(context);
        historyManager.saveChangedExerciseToDisk(editingExercise);
        ExerciseHistoryManagerCache.notifyExerciseHistoryChanged();
        return editingExercise;
    }

    private void updateManualInfoWithValues(ExerciseManualInfo manualInfo) {
        // Start time is the screen's date for both new and edited exercises.
        manualInfo.setStartTime(date.getTimeInMillis());
        // Minutes to milliseconds: 30 minutes gives 1,800,000 ms. An empty picker falls back to the
        // stored duration, as getCalories does for calories.
        float durationInMinutes = durationPicker.getValue() != null ? durationPicker.getValue() : manualInputSettings.getManualExerciseDuration();
        manualInfo.setTimeSpentExercising((long) (durationInMinutes * TimeUtils.ONE_MINUTE_IN_MILLISECS));
		manualInfo.setCalories(getCalories());
		// Intensity is stored only for time-based types, where the selector is shown; distance
		// likewise only for distance types whose picker holds a value.
		if (workoutIntensitySelector.getVisibility() == View.VISIBLE) {
            manualInfo.setIntensity(getIntensity());
        }
        if (distancePicker.getVisibility() == View.VISIBLE && distancePicker.getValue() != null) {
            float distanceInMeters = (float)DistanceConversionUtils.convertToMeters(distancePicker.getValue(), userSettings.getDisplayedDistanceUnit());
            manualInfo.setDistance(distanceInMeters);
        }
    }

	private int getCalories() {
		if (caloriesPicker.getValue() != null) {
			// Fractional calories are cut toward zero, so 312.7 becomes 312.
			return caloriesPicker.getValue().intValue();
		} else {
			return manualInputSettings.getManualExerciseCalories();
		}
	}

    /**
     * Receives the chosen row index, turns that row's key string into an ExerciseType and rebuilds
     * the screen for it.
     */
    @Override
    public void onDialogClosed(int newSelection) {
        String newExerciseType = exercisePickerHelper.getDialog().getKeyValueString(newSelection);
        updateUiElements(ExerciseTypeDatabase.getExerciseTypeFromString(newExerciseType));
    }

    /**
     * Time-based types show the intensity selector and hide distance, and every other type does
     * the reverse. The calorie estimate is then redone for the new type.
     */
    private void updateUiElements(ExerciseType exerciseType) {
        currentExerciseType = exerciseType;
        exercisePickerIcon.setImageDrawable(exerciseIcons.getIconForExerciseType(exerciseType));

        int distanceVisibility = View.VISIBLE;
        int intensitiesVisibility = View.GONE;
        if (currentExerciseType.getCalorieCalculationType() == ExerciseType.CalorieCalculationType.BY_TIME) {
            intensitiesVisibility = View.VISIBLE;
            distanceVisibility = View.GONE;
        }

        setComponentVisibility(intensitiesVisibility, distanceVisibility);

        updateEstimatedCalories();
    }

	/**
	 * Recomputes calories from duration, weight, type, distance and intensity, and puts the result
	 * in the calorie picker. It stops with no change while duration is empty, or while distance is
	 * empty for a type with distance. For example, 45 minutes is passed as 2,700,000 ms.
	 */
	private void updateEstimatedCalories() {
		if (durationPicker.getValue() == null) {
			return;
		}
		if (currentExerciseType.hasDistance() && distancePicker.getValue() == null) {
			return;
		}
		float distanceInMeters = 0;
		if (currentExerciseType.hasDistance()) {
			// The picker shows the displayed unit, so its value is turned back into meters; types
			// without distance pass 0.
			distanceInMeters = (float)DistanceConversionUtils.convertToMeters(distancePicker.getValue(), userSettings.getDisplayedDistanceUnit());
		}
		// Uses the latest weigh-in, or a default when there is none.
		float weight = WeighInUtils.getLatestUserWeightOrDefault(context.getApplicationContext());
		calorieCalculator.updateCalories((long) (durationPicker.getValue() * TimeUtils.ONE_MINUTE_IN_MILLISECS), weight , currentExerciseType, distanceInMeters, 0, getIntensity());
		caloriesPicker.setValue((float) calorieCalculator.getCalories());
	}

    /**
     * The intensity label and selector always share one visibility.
     */
    private void setComponentVisibility(int intensityVisibility, int distanceVisibility) {
        workoutIntensityLabel.setVisibility(intensityVisibility);
        workoutIntensitySelector.setVisibility(intensityVisibility);
		distancePicker.setVisibility(distanceVisibility);
    }

    /**
     * Stores the intensity and selects its segment (low 0, medium 1, high 2). Any other value is
     * still stored but leaves the selection as it was.
     */
    private void setIntensity(Intensity intensity) {
        currentWorkoutIntensity = intensity;
        if (intensity == Intensity.low) {
        	workoutIntensitySelector.selectItem(0);
        } else if (intensity == Intensity.medium) {
        	workoutIntensitySelector.selectItem(1);
        } else if (intensity == Intensity.high) {
        	workoutIntensitySelector.selectItem(2);
        }
    }

    private Intensity getIntensity() {
        return currentWorkoutIntensity;
    }

    /**
     * In a new entry a duration change sets distance from the type's default speed: at 8 km/h, 30
     * minutes gives 8 × 30 / 60 = 4 km, which is 4000 m, shown in the user's unit. Any change then
     * reruns the calorie estimate.
     */
    @Override
	public void onValueChanged(InputPickerView pickerView, Float newValue) {
        // An edited exercise keeps its own distance, both when loading sets its duration and later.
    	if (pickerView == durationPicker && currentExerciseType.hasDistance() && editingExercise == null) {
    		float speedKph = currentExerciseType.getDefaultSpeed();
    		float distanceInKilometers = speedKph * newValue / 60;
    		float distanceInMeters = (float)DistanceConversionUtils.convertToMeters(distanceInKilometers, DistanceConversionUtils.UnitType.KILOMETER);
    		float distanceToDisplay = (float)DistanceConversionUtils.convert(distanceInMeters, DistanceConversionUtils.UnitType.METER, userSettings.getDisplayedDistanceUnit());
    		distancePicker.setValue(distanceToDisplay);
    	}
        updateEstimatedCalories();
    }

    /**
     * Keeps at most one picker open by closing the other two whenever one opens. A close reports
     * isClosed true, which this method ignores, so it does not loop.
     */
    @Override
    public void onClosedStateChanged(InputPickerView pickerView, boolean isClosed) {
        if (!isClosed) {
            if (pickerView != distancePicker) {
                distancePicker.setClosed(true);
            }
            if (pickerView != durationPicker) {
                durationPicker.setClosed(true);
            }
			if (pickerView != caloriesPicker) {
				caloriesPicker.setClosed(true);
			}
        }
    }

    /**
     * Runs once per picker, since the listener is removed on its first layout.
     */
    @Override
    public void onLayoutChanged(final InputPickerView inputPickerView) {
        inputPickerView.removeLayoutChangedListener();
        // Closed once this layout pass is over: a row hidden during layout would keep its room.
        inputPickerView.post(new Runnable() {
            @Override
            public void run() {
                inputPickerView.setClosed(true);
            }
        });
        if (inputPickerView == durationPicker) {
            durationPicker.setValueChangedListener(this);
        }
    }

    /**
     * Reverses setIntensity's mapping for the user's segment taps; an index outside 0 to 2 keeps
     * the old intensity. The estimate is rerun either way.
     */
    @Override
    public void onItemSelected(int itemIndex) {
    	if (itemIndex == 0) {
    		currentWorkoutIntensity = Intensity.low;
    	} else if (itemIndex == 1) {
    		currentWorkoutIntensity = Intensity.medium;
    	} else if (itemIndex == 2) {
    		currentWorkoutIntensity = Intensity.high;
    	}
		updateEstimatedCalories();
    }

    /**
     * Stops the exercise load when one was started; for a new entry it does nothing.
     */
    public void releaseResources() {
        if (trackLoaderTask != null) {
            trackLoaderTask.cancel(true);
            trackLoaderTask.releaseResources();
        }
    }

    /**
     * Protected so a subclass can supply another history manager; by default it returns the shared
     * cached one.
     */
    protected ExerciseHistoryManager getTrackHistoryManager(Context appContext) {
        return ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
    }

    /**
     * Called by the loader with the exercise to edit. From then on, saving rewrites that exercise
     * instead of adding a new one.
     */
    @Override
    public void onTrackLoaded(Exercise loadedExercise) {
        editingExercise = loadedExercise;
        switchToEditMode();
    }

    private void switchToEditMode() {
        // The type picker is set to the exercise's type and then disabled, so an edit keeps its
        // type.
        exercisePickerHelper.setValueWithoutSaving(editingExercise.getExerciseType());
        updateUiElements(editingExercise.getExerciseType());
        exercisePickerHelper.setEnabled(false);
        if (editingExercise.getIntensity() != null) {
            setIntensity(editingExercise.getIntensity());
        }
        double distanceInMeters = editingExercise.getDistance();
        float distanceToDisplay = (float)DistanceConversionUtils.convert(distanceInMeters, DistanceConversionUtils.UnitType.METER, userSettings.getDisplayedDistanceUnit());
        distancePicker.setValue(distanceToDisplay);
        // Milliseconds back to minutes, so 2,700,000 ms gives 45.
        float durationInMinutes = editingExercise.getTimeSpentExercising()/TimeUtils.ONE_MINUTE_IN_MILLISECS;
        durationPicker.setValue(durationInMinutes);
		// Calories are set last so the stored value replaces the estimate that updateUiElements
		// computed.
		caloriesPicker.setValue((float)editingExercise.getCalories());
    }

}
