/*
 * Converts legacy weigh-ins and weigh-in tasks into datastore actions and assignments for
 * migration. A first pass turns each UserWeighIn into a WeighInAction in a UUID-keyed map and
 * flags the signup weigh-in. A second pass walks the weigh-in tasks and copies external-source
 * attribution onto the matching action, found by findActionToAttribute and translated by
 * convertTaskAttributionData. The attribution pass must come after the map is complete, because it
 * looks actions up in it. Tasks also separately become WeighInAssignment objects, and all issues
 * go to the error handler proxy.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.ActionUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.shared.datastore.attribution.BaseAttributionData;
import com.solveren.shared.datastore.attribution.GoogleFitAttributionData;
import com.solveren.shared.datastore.attribution.SHealthAttributionData;
import com.solveren.shared.datastore.migrator.utils.ConversionUtils;
import com.solveren.shared.datastore.migrator.validator.AssignmentValidator;
import com.solveren.shared.datastore.migrator.validator.WeighInActionValidator;
import com.solveren.shared.profiles.model.UserWeighIn;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.deprecated.TaskAttributionData;
import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AndroidWeighInConverter
{
    /**
     * Duplicate UUIDs collapse to the last weigh-in in the list, and the result follows HashMap
     * order. Every element of weighInTasks must be a WeighInTask, because each one is cast.
     */
    @Nonnull
    public static List<Action> convertUserWeighInsToWeighInActions(
            @Nonnull List<UserWeighIn> userWeighIns,
            @Nullable UUID initialWeighInUuid,
            @Nonnull List<Task> weighInTasks,
            @Nonnull ZoneId zoneId,
            @Nonnull Source source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler
    )
    {
        Map<UUID, WeighInAction> uuidWeighInActionMap = new HashMap<>();

        for (UserWeighIn userWeighIn : userWeighIns)
        {
            UUID uuid = userWeighIn.getUuid();
            LocalDate date = DateUtils.getLocalDateFromCalendar(userWeighIn.getDate());
            // The timestamps come from the weigh-in's last update time, while the action date
            // comes from its recorded date.
            ZonedDateTime time = DateUtils.getZonedDateTimeFromCalendar(userWeighIn.getTimeUpdated(), zoneId);
            WeighInAction weighInAction = new WeighInAction(date, userWeighIn.getWeightInKg());
            weighInAction.setUuid(uuid);
            weighInAction.setTimeInserted(time);
            weighInAction.setTimeUpdated(time);
            weighInAction.setSource(source);

            // equals is called on the weigh-in's own UUID, so a null initialWeighInUuid simply
            // flags nothing.
            if(uuid.equals(initialWeighInUuid))
            {
                weighInAction.setLoggedInSignupFlow(true);
            }

            uuidWeighInActionMap.put(uuid, weighInAction);
            WeighInActionValidator.validate(weighInAction, errorHandler);
        }

        for (Task task : weighInTasks)
        {
            WeighInTask weighInTask = (WeighInTask)task;
            // Tasks without an external data source are ignored here. When a task's attribution
            // platform is unrecognised, attributionData is null, and that null is still set on the
            // matched action. If several tasks resolve to one action, the last one processed wins.
            if (weighInTask.isExternalDataSource())
            {
                BaseAttributionData attributionData = convertTaskAttributionData(weighInTask.getAttributionData(), errorHandler);
                UUID attributedWeighInUuid = weighInTask.getWeighInUuid();
                Action targetAction = findActionToAttribute(uuidWeighInActionMap, attributedWeighInUuid);

                if(targetAction == null)
                {
                    // A missing match is only a WARNING, and the task's JSON is included to
                    // identify it.
                    errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                            "WeighInTask is from external source but matching weigh-in is missing: " + weighInTask.toJson(), null);
                }
                else
                {
                    targetAction.setAttributionData(attributionData);
                }
            }
        }

        return new ArrayList<Action>(uuidWeighInActionMap.values());
    }

    /**
     * With a UUID, only that exact weigh-in is returned, or null if it is absent. Without a UUID,
     * the task is attributed to whichever action ActionUtils.getLatestUpdatedAction picks from all
     * converted weigh-ins.
     */
    @Nullable
    private static Action findActionToAttribute(
            @Nonnull Map<UUID, WeighInAction> uuidWeighInActionMap,
            @Nullable UUID attributedWeighInUuid
    )
    {
        Action action;

        if (attributedWeighInUuid != null)
        {
            action = uuidWeighInActionMap.get(attributedWeighInUuid);
        }
        else
        {
            List<Action> actions = new ArrayList<>(uuidWeighInActionMap.values());
            action = ActionUtils.getLatestUpdatedAction(actions);
        }

        return action;
    }

    /**
     * Follows the same rule as the other converters: extra tasks yield nothing. Every other task
     * gives a WeighInAssignment dated from its time, filled with shared fields and then validated.
     */
    @Nonnull
    public static List<Assignment> convertTasksToWeighInAssignments(@Nonnull List<Task> tasks,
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
                Assignment assignment = new WeighInAssignment(date);
                ConversionUtils.populateCommonFields(assignment, task, source, zoneId);

                assignments.add(assignment);
                AssignmentValidator.validate(assignment, errorHandler);
            }
        }

        return assignments;
    }

    /**
     * Platform matching ignores case, so "s-health" and "googlefit" both match. S-Health data
     * keeps the legacy UUID and package name, while Google Fit data keeps the weigh-in time,
     * package name and source name. Any other platform is reported as an ERROR with the legacy
     * data serialised to JSON, or a fixed note if serialisation throws, and null is returned.
     */
    @Nullable
    public static BaseAttributionData convertTaskAttributionData(@Nonnull TaskAttributionData legacyAttributionData,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler)
    {
        BaseAttributionData attribute = null;
        String plaftorm = legacyAttributionData.getPlatform();
        if (plaftorm.equalsIgnoreCase("S-Health")) {
            attribute = new SHealthAttributionData(
                    legacyAttributionData.getUuid(),
                    legacyAttributionData.getPackageName()
            );
        } else if (plaftorm.equalsIgnoreCase("Google Fit") || plaftorm.equalsIgnoreCase("GoogleFit")) {
            attribute = new GoogleFitAttributionData(
                    legacyAttributionData.getWeighInTime(),
                    legacyAttributionData.getPackageName(),
                    legacyAttributionData.getSourceName()
            );
        }
        else
        {
            String message = "Cannot parse attribution data platform: ";

            JSONObject jsonObj = new JSONObject();
            try {
                legacyAttributionData.putJson(jsonObj);
                message += jsonObj.toString();
            } catch (JSONException e) {
                message += "Cannot show JSON, error occurred creating exception message.";
            }

            errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR, message, null);
        }
        return attribute;
    }
}
