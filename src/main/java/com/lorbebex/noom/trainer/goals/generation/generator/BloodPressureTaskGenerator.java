/*
 * Adds a blood pressure logging task on fixed days of each program week when the curriculum's
 * pressure tracking mode is IHEALTH_DEVICE_OR_MANUAL. The program week and day within it are
 * derived from the days since curriculum start, and the first week has its own day set.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.lorbebex.noom.trainer.goals.LogBloodPressureTask;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.List;

public class BloodPressureTaskGenerator {

  /**
   * Days within a week are 1-based, so 1 is the curriculum start day's position in the week.
   */
  private static final int[] FIRST_WEEK_MEASUREMENT_DAYS = {2, 4};
  private static final int[] ONWARD_MEASUREMENT_DAYS = {1, 3, 4};

  public static void maybeAddTasks(CurriculumConfiguration curriculumConfiguration, Integer daysSinceCurriculumStart,
                                   List<Task> tasks) {
    CurriculumConfiguration.BloodPressureTrackingMode bloodPressureTrackingMode = curriculumConfiguration.bloodPressureTrackingMode;
    if (bloodPressureTrackingMode == CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL && daysSinceCurriculumStart != null &&
        daysSinceCurriculumStart >= 0) {
      // Example: 9 days since start gives week 2, day 3, which is in ONWARD_MEASUREMENT_DAYS, so a
      // task is added; 0 days gives week 1, day 1, so no task.
      int programWeek = daysSinceCurriculumStart /7 + 1;
      int dayOfProgramWeek = daysSinceCurriculumStart % 7 + 1;
      int[] measurementDays = ONWARD_MEASUREMENT_DAYS;
      if (programWeek == 1) {
        measurementDays = FIRST_WEEK_MEASUREMENT_DAYS;
      }
      // The values in each array are distinct, so each call adds at most one task.
      for (int measurementDay : measurementDays) {
        if(dayOfProgramWeek == measurementDay) {
          tasks.add(new LogBloodPressureTask());
        }
      }
    }
  }

}
