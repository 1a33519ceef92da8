/*
 * Converts legacy blood glucose log entries and tasks into datastore actions and assignments for
 * migration. Each log entry becomes a BloodGlucoseAction. Its measurement source and time slot are
 * translated by private helpers, it is stamped with the migration source and zoned timestamps, and
 * then it is validated. Tasks that are not extra tasks become dated BloodGlucoseAssignment
 * objects. Every method reports problems through the error handler proxy it is given.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.assignments.BloodGlucoseAssignment;
import com.solveren.shared.datastore.migrator.utils.ConversionUtils;
import com.solveren.shared.datastore.migrator.validator.AssignmentValidator;
import com.solveren.shared.datastore.migrator.validator.BloodGlucoseActionValidator;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AndroidBloodGlucoseMeasurementConverter
{
    /**
     * Lookup from legacy time slots to action time slots, filled once in the static block and only
     * read afterwards. Any legacy constant absent from it is reported as an error by
     * convertTimeSlot.
     */
    private static final Map<BloodGlucoseLogEntry.BloodGlucoseTimeSlot, BloodGlucoseAction.BloodGlucoseTimeSlot> glucoseTimeSlotMapper =
            new HashMap<>();

    static {
        glucoseTimeSlotMapper.put(BloodGlucoseLogEntry.BloodGlucoseTimeSlot.FASTING, BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING);
        glucoseTimeSlotMapper.put(BloodGlucoseLogEntry.BloodGlucoseTimeSlot.OTHER, BloodGlucoseAction.BloodGlucoseTimeSlot.OTHER);
        glucoseTimeSlotMapper.put(BloodGlucoseLogEntry.BloodGlucoseTimeSlot.POST_MEAL, BloodGlucoseAction.BloodGlucoseTimeSlot.POST_MEAL);
        glucoseTimeSlotMapper.put(BloodGlucoseLogEntry.BloodGlucoseTimeSlot.PRE_MEAL, BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_MEAL);
        glucoseTimeSlotMapper.put(BloodGlucoseLogEntry.BloodGlucoseTimeSlot.PRE_SLEEP, BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_SLEEP);
    }

    /**
     * The output keeps input order and length: one action per entry, including entries that share
     * a UUID, because results go into a list rather than a map. The date and time of day are read
     * from the creation calendar directly. The inserted and updated timestamps both take one value
     * built from the creation time in zoneId.
     */
    @Nonnull
    public static List<Action> convertBloodGlucoseLogEntriesToActions(
            @Nonnull List<BloodGlucoseLogEntry> bloodGlucoseLogEntries,
            @Nonnull ZoneId zoneId,
            @Nonnull Source source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler
    )
    {
        List<Action> actions = new ArrayList<>();

        for (BloodGlucoseLogEntry bloodGlucoseLogEntry : bloodGlucoseLogEntries)
        {
            UUID uuid = bloodGlucoseLogEntry.getUuid();
            LocalDate localDate = DateUtils.getLocalDateFromCalendar(bloodGlucoseLogEntry.getTimeCreated());
            LocalTime localTime = DateUtils.getLocalTimeFromCalendar(bloodGlucoseLogEntry.getTimeCreated());
            ZonedDateTime time = DateUtils.getZonedDateTimeFromCalendar(bloodGlucoseLogEntry.getTimeCreated(), zoneId);
            // A source or slot that cannot be translated is reported and comes back null, and the
            // action is still built with that null.
            BloodGlucoseAction.BloodGlucoseMeasurementSource measurementSource =
                    convertLogSourceToMeasurementSource(bloodGlucoseLogEntry.getSource(), errorHandler);
            BloodGlucoseAction.BloodGlucoseTimeSlot bloodGlucoseTimeSlot =
                    convertTimeSlot(bloodGlucoseLogEntry.getGlucoseTimeSlot(), errorHandler);

            BloodGlucoseAction bloodGlucoseAction = new BloodGlucoseAction(
                    localDate, localTime, bloodGlucoseLogEntry.getGlucoseMgDl(),
                    measurementSource, bloodGlucoseTimeSlot
            );

            bloodGlucoseAction.setUuid(uuid);
            bloodGlucoseAction.setTimeInserted(time);
            bloodGlucoseAction.setTimeUpdated(time);
            bloodGlucoseAction.setSource(source);

            // The action is added before validation, so it stays in the result even when the
            // validator reports a problem.
            actions.add(bloodGlucoseAction);
            BloodGlucoseActionValidator.validate(bloodGlucoseAction, errorHandler);
        }

        return actions;
    }

    /**
     * Example: PRE_MEAL maps to the action's PRE_MEAL. A constant missing from the map triggers an
     * ERROR through the handler and, if the handler returns, yields null.
     */
    private static BloodGlucoseAction.BloodGlucoseTimeSlot convertTimeSlot(
            @Nonnull BloodGlucoseLogEntry.BloodGlucoseTimeSlot glucoseTimeSlot,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler
    )
    {
        BloodGlucoseAction.BloodGlucoseTimeSlot slot = null;

        if (!glucoseTimeSlotMapper.containsKey(glucoseTimeSlot))
        {
            errorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    String.format("Couldn't convert the given blood glucose log time slot, %s.",
                            glucoseTimeSlot.name()), null
            );
        }
        else
        {
            slot = glucoseTimeSlotMapper.get(glucoseTimeSlot);
        }

        return slot;
    }

    /**
     * Only IHEALTH_BG5 and MANUAL are recognised. Any other legacy source is reported as an ERROR
     * and leaves the result null.
     */
    @Nonnull
    private static BloodGlucoseAction.BloodGlucoseMeasurementSource convertLogSourceToMeasurementSource(
            @Nonnull BloodGlucoseLogEntry.BloodGlucoseLogSource source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler
    )
    {
        BloodGlucoseAction.BloodGlucoseMeasurementSource measurementSource = null;

        if(source.equals(BloodGlucoseLogEntry.BloodGlucoseLogSource.IHEALTH_BG5))
        {
            measurementSource = BloodGlucoseAction.BloodGlucoseMeasurementSource.IHEALTH_BG5;
        }
        else if(source.equals(BloodGlucoseLogEntry.BloodGlucoseLogSource.MANUAL))
        {
            measurementSource = BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL;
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
     * Extra tasks are skipped, so three tasks of which one is extra give two assignments. Each
     * assignment is dated from the task's calendar time and gets its remaining shared fields from
     * ConversionUtils.populateCommonFields before it is validated. It is kept even if validation
     * reports a problem.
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
            if (!task.isExtraTask())
            {
                LocalDate date = DateUtils.getLocalDateFromCalendar(task.getTime());
                Assignment assignment = new BloodGlucoseAssignment(date);
                ConversionUtils.populateCommonFields(assignment, task, source, zoneId);

                assignments.add(assignment);
                AssignmentValidator.validate(assignment, errorHandler);
            }
        }

        return assignments;
    }
}
