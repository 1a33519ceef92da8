/*
 * Turns a scheduled workout into a trainer task whose progress is today's logged calories for the
 * workout's exercise type divided by the calories the plan is expected to burn. computeScore sums
 * those calories and caches the total in caloriesBurntToday, which getTitle,
 * shouldShowActionDialog and getCaloriesBurnt(false) then read without recomputing, so
 * computeScore must run first for them to reflect the current log. The action runs the inherited
 * action, starts an exercise directly, or asks whether to log a past workout or start one now.
 * Extra tasks earn points from calories burnt rather than from the task's fixed points.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.solveren.android.exerciselogging.manualinput.ManualInputSettings;
import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.TrackingMapActivity;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.TimeUtils;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.goals.DoScheduledWorkoutTask;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DoScheduledWorkoutTaskDecorator extends TaskWrappingTaskDecorator<DoScheduledWorkoutTask> {

    /**
     * Zero until computeScore runs; a zero value is what marks the workout as not yet started.
     */
    private float caloriesBurntToday = 0f;

    public DoScheduledWorkoutTaskDecorator(DoScheduledWorkoutTask task, Context appContext) {
        super(task, appContext);
    }

    /**
     * Converts a score back to calories and grants one point per 25 whole calories: with a planned
     * burn of 400, a score of 0.95 gives 380 calories and 15 points.
     */
    public int getNoomPointsForScore(float score) {
        int burntCalories = (int) Math.round(score * getPlannedCalorieBurn());
        int numPoints = (burntCalories / 25);
        // Near-complete workouts earn at least one point even when the plan is small: a plan of 20
        // and a score of 0.95 give 19 calories, 0 points by division, raised to 1.
        if (score > 0.9) // 1 is almost hit
        {
            numPoints = Math.max(1, numPoints);
        }
        return numPoints;
    }

    @Override
    public int getPointDifference() {
        // For extra tasks the change is recomputed from calorie-based points for the current and
        // previous scores, instead of the parent's calculation.
        return task.isExtraTask() ? getNoomPointsForScore(getScore()) - getNoomPointsForScore(getPreviousScore()) : super.getPointDifference();
    }

    @Override
    public int getNoomPoints() {
        return task.isExtraTask() ? getNoomPointsForScore(getScore()) : task.getNoomPoints();
    }


    // We are overriding this method because if the user is trying to start the exercise timer,
    // We'd like to offer him the option to select manual input instead of the timer.

    @Override
    public void doAction(final Context context) {
        // With no calories cached for today the choice dialog is offered; once some are logged the
        // inherited action runs instead.
        if (!shouldShowActionDialog()) {
            super.doAction(context);
        } else if (!AppConfiguration.get().allowGPSExercise(context)) {
            // When GPS exercise is not allowed there is no tracking choice to offer, so the
            // exercise type is copied from the plan and an exercise is started directly.
            setExerciseTypeFromScheduledWorkout();
            context.startActivity(NoomLauncher.getIntentToLaunchAndStartExercise(context));
        } else {
            SimpleDialog.createSimpleDialog(context)
                    .withTitle(R.string.noom_trainer_log_previous_or_workout_now_title)
                    .withText(R.string.noom_trainer_log_previous_or_workout_now_body)
                    .withNeutralButton(R.string.noom_trainer_log_workout)
                    .withPositiveButton(R.string.noom_trainer_do_workout_now)
                    .withOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs for any button, before the switch, so both the manual input and
                            // tracking screens open with the planned exercise type already
                            // selected.
                            setExerciseTypeFromScheduledWorkout();
                            switch (which) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    context.startActivity(NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(context, ManualInputActivity.class));
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    context.startActivity(NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(context, TrackingMapActivity.class));
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    private boolean shouldShowActionDialog() {
        // Reads the cached total from the last computeScore, so this is true both when nothing was
        // logged and when no score has been computed yet.
        return getCaloriesBurnt(false) == 0f;
    }

    @Override
    public Intent getActionIntent() {
        Intent intent = HomeActivityLauncher.getIntentToLaunchHistory(appContext, true);
        HomeActivityLauncher.addExtraToReturnToTrainer(intent);
        return intent;
    }

    private void setExerciseTypeFromScheduledWorkout() {
        // Written to both the general and the manual input settings so whichever screen opens next
        // starts on the planned exercise type.
        ExerciseType exerciseType = task.getScheduledWorkout().getExerciseType();
        new UserSettings(appContext).setExerciseType(exerciseType);
        new ManualInputSettings(appContext).setExerciseType(exerciseType);
    }

    @Override
    public float computeScore() {
        double plannedCalorieBurn = getPlannedCalorieBurn();
        double calories = (double) getCaloriesBurnt();
        // The planned burn is at least 1, so the division is defined; when it is exactly 1 any
        // logged calories count as a full score. Otherwise 150 calories against a plan of 300 give
        // 0.5, and logging more than planned gives a score above 1.
        return (plannedCalorieBurn == 1) && (calories != 0) ? 1f : (float) (calories / plannedCalorieBurn);
    }

    public double getPlannedCalorieBurn() {
        ScheduledWorkout scheduledWorkout = task.getScheduledWorkout();
        CalorieCalculator calorieCalculator = new CalorieCalculator();
        // The estimate uses the plan's duration, distance and exercise type, the latest weight or
        // a default, and medium intensity.
        calorieCalculator.updateCalories(scheduledWorkout.getDurationInMillis(), WeighInUtils.getLatestUserWeightOrDefault(appContext),
                scheduledWorkout.getExerciseType(), scheduledWorkout.getDistanceInMeters(), 0.d, Intensity.medium);
        // Clamped to at least 1 so computeScore never divides by zero, even for a plan estimated
        // at 0 calories.
        return Math.max(calorieCalculator.getCalories(), 1);
    }

    private float getCaloriesBurnt() {
        Calendar today = getTime();
        TimeUtils.changeTimeToHour(today, 0);
        float caloriesSum = 0;

        ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
        List<ExerciseInfo> exercises = exerciseHistoryManager.getExercisesForDate(today);

        for (ExerciseInfo info : exercises) {
            // Only exercises matching the plan's exercise type are summed; other exercises logged
            // the same day are ignored.
            if (ExerciseType.isSameExerciseType(task.getScheduledWorkout().getExerciseType(), info.getExerciseType())) {
                caloriesSum += info.getCalories();
            }
        }
        // getTitle and getCaloriesBurnt(false) rely on this side effect.
        caloriesBurntToday = caloriesSum;
        return caloriesSum;
    }

    @Override
    public int getIconResId() {
        return isDone() ? R.drawable.task_icon_exercise_done : R.drawable.task_icon_exercise;
    }

    @Override
    public String getTrainerMessage() {
        String[] messages = appContext.getResources().getStringArray(R.array.noom_trainer_do_scheduled_exercise_feedback);
        // A new random entry is picked on every call, so two calls can return different messages.
        return messages[new Random().nextInt(messages.length)];
    }

    @Override
    public String getTitle() {
        String text;
        String exerciseTypeDisplayName = getExerciseTypeDisplayName();
        String timeString;
        SimpleDateFormat sdf = new SimpleDateFormat(
                appContext.getString(R.string.noom_trainer_do_scheduled_exercise_time_format),
                Locale.getDefault());
        timeString = sdf.format(task.getScheduledWorkout().getStartTime().getTime());

        // Uses the cached calories, so the not-started wording appears until computeScore has
        // found calories for today.
        if (caloriesBurntToday == 0f) { // start exercise
            text = appContext.getString(R.string.noom_trainer_do_scheduled_exercise, exerciseTypeDisplayName.toLowerCase(Locale.getDefault()), timeString.toLowerCase(Locale.getDefault()));
        } else {

            if (task.isDone()) {
                // Spanish shows the bare exercise name; German keeps the name's capitalisation,
                // since German nouns are capitalised; other languages lower-case it into the done
                // phrase.
                if (NoomLocalizationUtils.isSpanishSpeaker()) {
                    text = exerciseTypeDisplayName;
                } else {
                    if (!LocaleUtils.isLanguage(Locale.GERMAN.getLanguage())) {
                        exerciseTypeDisplayName = exerciseTypeDisplayName.toLowerCase(Locale.getDefault());
                    }
                    text = appContext.getString(R.string.noom_trainer_do_scheduled_exercise_done, exerciseTypeDisplayName);
                }

            } else {
                text = appContext.getString(R.string.noom_trainer_do_scheduled_exercise_partial);
            }
        }
        return text;
    }

    @Override
    public String getSecondaryText() {
        String text;
        if (AppConfiguration.get().showCaloriesForExerciseTask()) {
            // Passing true recomputes the score first, so the calorie figure is current.
            text = appContext.getString(R.string.food_logging_cal, Math.round(getCaloriesBurnt(true)));
        } else if (task.getScheduledWorkout().getDurationInMillis() > 0) {
            int minutes = (int) (task.getScheduledWorkout().getDurationInMillis() / TimeUtils.ONE_MINUTE_IN_MILLISECS);
            text = appContext.getString(R.string.exercise_min, minutes);
        } else {
            // No secondary text when calories are hidden and the workout has no duration.
            text = "";
        }
        return text;
    }

    public String getExerciseTypeDisplayName() {
        return appContext.getString(ExerciseStrings.get(task.getScheduledWorkout().getExerciseType()).name);
    }

    public boolean isForExerciseType(ExerciseType exerciseType) {
        return task.isForExerciseType(exerciseType);
    }

    /**
     * With false this returns the value cached by the last computeScore, which is 0 if none has
     * run; with true it recomputes first.
     */
    public float getCaloriesBurnt(boolean refreshCalories) {
        if (refreshCalories) {
            computeScore();
        }
        return caloriesBurntToday;
    }

    public boolean isForCustomExercise() {
        return getTask().getScheduledWorkout().getExerciseType().getCategory() == ExerciseType.Category.CUSTOM;
    }
}
