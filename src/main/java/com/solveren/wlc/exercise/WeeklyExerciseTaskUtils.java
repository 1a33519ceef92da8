/*
 * Static helpers that map a date to its training week and total the exercise minutes in it. The
 * week starts at the day given by NoomTrainerSettings and ends six days later. Totals come from
 * the cached ExerciseHistoryManager.
 */
package com.solveren.wlc.exercise;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.common.utils.DateRange;
import com.solveren.common.utils.DateUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class WeeklyExerciseTaskUtils {
    public static DateRange getWeekOfTraining(Context context, LocalDate currentDate) {
        Calendar dateCalendarForCompatiblity = DateUtils.getCalendarFromLocalDate(currentDate);
        NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(context);
        Calendar firstDay = noomTrainerSettings.getStartOfTrainingWeek(dateCalendarForCompatiblity);
        Calendar lastDay = noomTrainerSettings.getStartOfTrainingWeek(dateCalendarForCompatiblity);
        // Example: a week starting on a Monday ends on the following Sunday, so both ends count as
        // days of the week.
        lastDay.add(Calendar.DAY_OF_WEEK, 6);  // 6 days since it's a 7-day inclusive week
        return new DateRange(firstDay, lastDay);
    }

    public static int getTotalMinutesOfExercise(Context context, DateRange exerciseWeek) {
        ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
        return exerciseHistoryManager.getMinutesExercisedForDateRange(exerciseWeek.start, exerciseWeek.end);
    }

    /**
     * Convenience overload that first resolves the training week containing currentDate, then
     * totals that range.
     */
    public static int getTotalMinutesOfExercise(Context context, LocalDate currentDate) {
        DateRange exerciseWeek = WeeklyExerciseTaskUtils.getWeekOfTraining(context, currentDate);
        return getTotalMinutesOfExercise(context, exerciseWeek);
    }
}
