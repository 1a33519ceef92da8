/*
 * Converts legacy blood pressure log entries and tasks into datastore actions and assignments for
 * migration. Entries become BloodPressureAction objects keyed by UUID, with their legacy source
 * translated by a private helper and their timestamps built in the given zone. Non-extra tasks
 * become dated BloodPressureAssignment objects. Every method reports problems through the error
 * handler proxy it is given.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.bloodpressure.model.BloodPressureLogEntry;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.assignments.BloodPressureAssignment;
import com.solveren.shared.datastore.migrator.utils.ConversionUtils;
import com.solveren.shared.datastore.migrator.validator.AssignmentValidator;
import com.solveren.shared.datastore.migrator.validator.BloodPressureActionValidator;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AndroidBloodPressureMeasurementConverter
{
    @Nonnull
    public static List<Action> convertBloodPressureLogEntriesToActions(
            @Nonnull List<BloodPressureLogEntry> bloodPressureLogEntries,
            @Nonnull ZoneId zoneId,
            @Nonnull Source source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler
    )
    {
        // Keyed by UUID, so entries that share a UUID collapse to one action: the later entry in
        // the list replaces the earlier one, though both are validated. The returned list follows
        // HashMap iteration order, not input order.
        Map<UUID, BloodPressureAction> uuidBloodPressureActionMap = new HashMap<>();

        for(BloodPressureLogEntry bloodPressureLogEntry : bloodPressureLogEntries)
        {
            UUID uuid = bloodPressureLogEntry.getUuid();
            LocalDate date = DateUtils.getLocalDateFromCalendar(bloodPressureLogEntry.getTimeCreated());
            // The inserted and updated timestamps both take this one value, built from the
            // creation time in zoneId.
            ZonedDateTime time = DateUtils.getZonedDateTimeFromCalendar(bloodPressureLogEntry.getTimeCreated(), zoneId);
            int systolic = bloodPressureLogEntry.getSystolicMMHg();
            int diastolic = bloodPressureLogEntry.getDiastolicMMHg();
            // Heart rate stays an Integer, so a missing value can pass through to the action.
            // Systolic and diastolic are read as ints.
            Integer heartRate = bloodPressureLogEntry.getHeartRateBPM();
            BloodPressureAction.BloodPressureMeasurementSource measurementSource =
                    convertLogSourceToMeasurementSource(bloodPressureLogEntry.getSource(), errorHandler);

            BloodPressureAction
                    bloodPressureAction = new BloodPressureAction(date, systolic, diastolic, heartRate, measurementSource);

            bloodPressureAction.setUuid(uuid);
            bloodPressureAction.setTimeInserted(time);
            bloodPressureAction.setTimeUpdated(time);
            bloodPressureAction.setSource(source);

            uuidBloodPressureActionMap.put(uuid, bloodPressureAction);
            // Validation follows insertion, so an action that fails validation is still returned.
            BloodPressureActionValidator.validate(bloodPressureAction, errorHandler);
        }

        return new ArrayList<Action>(uuidBloodPressureActionMap.values());
    }

    /**
     * Only IHEALTH_BP5 and MANUAL are recognised. Any other legacy source is reported as an ERROR
     * and leaves the result null, and the caller still builds the action with that null.
     */
    @Nonnull
    private static BloodPressureAction.BloodPressureMeasurementSource convertLogSourceToMeasurementSource(
            @Nonnull BloodPressureLogEntry.BloodPressureLogSource source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler)
    {
        BloodPressureAction.BloodPressureMeasurementSource measurementSource = null;

        if(source.equals(BloodPressureLogEntry.BloodPressureLogSource.IHEALTH_BP5))
        {
            measurementSource = BloodPressureAction.BloodPressureMeasurementSource.IHEALTH_BP5;
        }
        else if(source.equals(BloodPressureLogEntry.BloodPressureLogSource.MANUAL))
        {
            measurementSource = BloodPressureAction.BloodPressureMeasurementSource.MANUAL;
        }
        else
        {
            String errorMessage = String.format("Couldn't convert the given log source, %s, to measurement source.",
                    source.name());
            errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    errorMessage, null);
        }

        return measurementSource;
    }

    /**
     * Works like the glucose version: extra tasks are skipped. Each remaining task yields an
     * assignment dated from its calendar time and filled by ConversionUtils.populateCommonFields.
     * The assignment is added to the list and then validated.
     */
    @Nonnull
    public static List<Assignment> convertTasksToAssignments(@Nonnull List<Task> tasks,
            @Nonnull ZoneId zoneId,
            @Nonnull Source source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler)
    {
        List<Assignment> assignments = new ArrayList<>();

        for (Task task : tasks)
        {
            if(!task.isExtraTask())
            {
                LocalDate date = DateUtils.getLocalDateFromCalendar(task.getTime());
                Assignment assignment = new BloodPressureAssignment(date);
                ConversionUtils.populateCommonFields(assignment, task, source, zoneId);

                assignments.add(assignment);
                AssignmentValidator.validate(assignment, errorHandler);
            }
        }

        return assignments;
    }
}
