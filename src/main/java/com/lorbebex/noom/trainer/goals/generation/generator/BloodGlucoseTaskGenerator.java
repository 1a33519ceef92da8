/*
 * Adds a blood glucose logging task to the day's list on every day from FIRST_MEASUREMENT_DAY
 * onward. This only happens when the curriculum's glucose tracking mode is
 * IHEALTH_DEVICE_OR_MANUAL.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.lorbebex.noom.trainer.goals.LogBloodGlucoseTask;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.List;

public class BloodGlucoseTaskGenerator {

  /**
   * Day 0, the day the curriculum starts, gets no task; each later day gets one.
   */
  private static final int FIRST_MEASUREMENT_DAY = 1;

  public static void maybeAddTasks(CurriculumConfiguration curriculumConfiguration, Integer daysSinceCurriculumStart,
                                   List<Task> tasks) {
    CurriculumConfiguration.BloodGlucoseTrackingMode bloodGlucoseTrackingMode = curriculumConfiguration.bloodGlucoseTrackingMode;
    // A null or negative day count adds nothing.
    if (bloodGlucoseTrackingMode == CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL &&
        daysSinceCurriculumStart != null && daysSinceCurriculumStart >= 0) {
      if (daysSinceCurriculumStart >= FIRST_MEASUREMENT_DAY) {
        tasks.add(new LogBloodGlucoseTask());
      }
    }
  }

}
