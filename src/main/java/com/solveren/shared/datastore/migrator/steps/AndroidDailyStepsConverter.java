/*
 * Builds the daily-step actions and assignments for one date from two legacy inputs: stored daily
 * step records and pedometer tasks. Each record or task with a positive step count becomes a
 * DailyStepAction. Each task that is not an extra task and has a positive target becomes a
 * DailyStepAssignment. Every object built is passed to DailyStepsValidationUtils and then added to
 * the returned ConvertedData. Every output carries the date argument, not the record's own date
 * field.
 */
package com.solveren.shared.datastore.migrator.steps;

import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.steps.models.DailySteps;
import com.solveren.shared.datastore.migrator.utils.ConversionUtils;
import com.lorbebex.noom.trainer.goals.PedometerTask;

import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AndroidDailyStepsConverter {
    @Nonnull
    public static MigrationOperationsGenerator.ConvertedData getConvertedData(@Nonnull LocalDate date,
                                                                              @Nonnull List<PedometerTask> pedometerTasks,
                                                                              @Nonnull List<DailySteps> dailyStepsList,
                                                                              @Nonnull ZoneId zoneId,
                                                                              @Nonnull Source source,
                                                                              @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {

        // Only entries with a positive step count are converted.
        MigrationOperationsGenerator.ConvertedData result = new MigrationOperationsGenerator.ConvertedData();
        // Records have no timestamps of their own, so insert and update times are both midnight of
        // the date in zoneId. If midnight falls in a daylight-saving gap, ZonedDateTime.of moves
        // it later by the length of the gap.
        ZonedDateTime dateTimestamp = ZonedDateTime.of(LocalDateTime.of(date, LocalTime.MIDNIGHT), zoneId);
        for (DailySteps dailySteps : dailyStepsList) {
            // Zero and negative counts are skipped here, so the negative-steps check in validation
            // never fires for these records.
            if (dailySteps.steps > 0) {
                DailyStepAction action = new DailyStepAction(date, dailySteps.steps);
                action.setUuid(dailySteps.uuid);
                action.setSource(source);
                action.setTimeInserted(dateTimestamp);
                action.setTimeUpdated(dateTimestamp);

                // Validation runs before the add, so if the handler throws, the failing action
                // never reaches the result.
                DailyStepsValidationUtils.validate(action, validationErrorHandler);
                result.actions.add(action);
            }
        }

        for (PedometerTask pedometerTask : pedometerTasks) {
            if (pedometerTask.getActualSteps() > 0 ) {
                DailyStepAction action = new DailyStepAction(date, pedometerTask.getActualSteps());
                // Uuid, source and timestamps come from the task through ConversionUtils, unlike
                // the records above, which use the record's uuid and the midnight timestamp.
                ConversionUtils.populateCommonFields(action, pedometerTask, source, zoneId);
                DailyStepsValidationUtils.validate(action, validationErrorHandler);
                result.actions.add(action);
            }

            // One task can yield both an action and an assignment, while an extra task yields at
            // most an action. Several tasks on one date can therefore yield several of each.
            if( pedometerTask.isExtraTask() == false && pedometerTask.getTargetSteps() > 0) {
                DailyStepAssignment assignment = new DailyStepAssignment(date, pedometerTask.getTargetSteps());
                ConversionUtils.populateCommonFields(assignment, pedometerTask, source, zoneId);
                DailyStepsValidationUtils.validate(assignment, validationErrorHandler);
                result.assignments.add(assignment);
            }
        }
        return result;
    }
}
