/*
 * Holds everything shown for one history day: its calendar, its exercises in the order they were
 * added, waist measurements, food data, a weigh-in action, score and goal counts, and a
 * summary-day flag. Fields are filled through setters and adders after construction and are read
 * when the adapter renders the row. ReverseDateComparator sorts days from newest to oldest.
 */
package com.lorbebex.noom.history;

import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class HistoryDay {

    /**
     * Fixed for the object's lifetime; the adapter uses it for the headline and as the row id.
     */
    private final Calendar calendar;

    private List<ExerciseInfo> exercises;
    private List<MeasurementPoint> waistMeasurements;
    private FoodDay foodInfo;
    private boolean hasALoggedMeal;
    private boolean isSummaryDay;
    private Integer noomScore;
    /**
     * Stored independently of noomScore rather than derived from it, and it defaults to false.
     */
    private boolean hasNonZeroNoomScore;
    /**
     * Both goal fields stay null until they are set; the adapter formats them only when
     * hasNonZeroNoomScore is true.
     */
    private Integer goalsCompleted;
    private Integer numberOfGoals;
    private WeighInAction weighInAction;

    public HistoryDay(Calendar calendar) {
        this.calendar = calendar;
        // The lists start out empty and not null, so callers can iterate them right away; the
        // getters return these same lists, so any change a caller makes alters the day itself.
        exercises = new ArrayList<ExerciseInfo>(2);
        waistMeasurements = new ArrayList<MeasurementPoint>(1);
        hasALoggedMeal = false;
        isSummaryDay = false;
        noomScore = null;
    }

    public static class ReverseDateComparator implements Comparator<HistoryDay> {

        @Override
        public int compare(HistoryDay historyDayA, HistoryDay historyDayB) {
            // Negating the result reverses the order: if A is later than B, compareTo is positive,
            // the result becomes negative, and A sorts first.
            return historyDayA.calendar.compareTo(historyDayB.calendar) * -1;
        }
    }

    public void setFoodInfo(FoodDay foodInfo) {
        this.foodInfo = foodInfo;
    }

    public FoodDay getFoodInfo() {
        return foodInfo;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void addExerciseInfo(ExerciseInfo exerciseInfo) {
        exercises.add(exerciseInfo);
    }

    public List<ExerciseInfo> getExercises() {
        return exercises;
    }

    public void setWeighInAction(WeighInAction weighInAction) {
        this.weighInAction = weighInAction;
    }

    public WeighInAction getWeighInAction() {
        return weighInAction;
    }

    public void addWaistMeasurement(MeasurementPoint measurementPoint) {
        waistMeasurements.add(measurementPoint);
    }

    public List<MeasurementPoint> getWaistMeasurements() {
        return waistMeasurements;
    }

    /**
     * The flag can only be switched on; nothing here turns it off again.
     */
    public void setHasALoggedMeal() {
        hasALoggedMeal = true;
    }

    public boolean hasALoggedMeal() {
        return hasALoggedMeal;
    }

    public boolean getIsSummaryDay() {
        return isSummaryDay;
    }

    public void setIsSummaryDay(boolean isSummaryDay) {
        this.isSummaryDay = isSummaryDay;
    }

    public boolean getHasNonZeroNoomScore() {
        return hasNonZeroNoomScore;
    }

    public void setHasNonZeroNoomScore(boolean hasNonZeroNoomScore) {
        this.hasNonZeroNoomScore = hasNonZeroNoomScore;
    }

    public Integer getNoomScore() {
        return noomScore;
    }

    public void setNoomScore(Integer noomScore) {
        this.noomScore = noomScore;
    }

    public Integer getGoalsCompleted() {
        return goalsCompleted;
    }

    public void setGoalsCompleted(Integer goalsCompleted) {
        this.goalsCompleted = goalsCompleted;
    }

    public Integer getNumberOfGoals() {
        return numberOfGoals;
    }

    public void setNumberOfGoals(Integer numberOfGoals) {
        this.numberOfGoals = numberOfGoals;
    }
}
