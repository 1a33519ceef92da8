package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.AndroidWeighInConverter;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.profiles.model.UserWeighIn;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

/**
 * The Android specific content relevant to the {@link com.solveren.shared.datastore.migrator.MigrationOperationsGenerator
 * .LegacyDataProvider}.
 * <p>
 * In this case it connects to the datastore, and groups the weigh ins and weigh-in tasks by date, over which this
 * class can iterate in a pre-defined manner.
 * <p>
 */
public class WeighInLegacyDataProvider implements MigrationOperationsGenerator.LegacyDataProvider {

    //Map from local date to list of old weigh-ins and tasks
    @Nonnull private Map<LocalDate, List<UserWeighIn>> localDateToUserWeighInsMap;
    /**
     * Both maps only hold dates that have at least one entry, so a lookup for any other date
     * returns null.
     */
    @Nonnull private Map<LocalDate, List<Task>> localDateToTasksMap;

    //Source of the device, passed to the conversion of each new object.
    @Nonnull private Source source;

    //Initial weigh-in UUID (earliest weigh-in).
    @Nullable private UUID initialWeighInUuid;

    //Zone ID used to perform the conversion.
    @Nonnull private ZoneId zoneId;

    public WeighInLegacyDataProvider(@Nonnull Context appContext) {
        //Read the legacy weigh-ins and weigh-in tasks.
        WeighInLegacyDataStore weighInDataStore = new WeighInLegacyDataStore(appContext);
        // The store returns weigh-ins in ascending time order, so index 0 is the earliest
        // weigh-in.
        final List<UserWeighIn> allUserWeighIns = weighInDataStore.getAllUserWeighIns();
        final List<Task> allTasks = TasksTable.getInstance(appContext).getAllTasks(Task.TaskType.WEIGH_IN);
        // Weigh-ins and tasks are bucketed by the local calendar date of their timestamp.
        localDateToUserWeighInsMap = CollectionUtils.mapBucketsFromCollection(allUserWeighIns, new CollectionUtils.KeyBuilder<LocalDate,
                UserWeighIn>() {
            @Override public LocalDate getKey(int index, UserWeighIn value) {
                return DateUtils.getLocalDateFromCalendar(value.getDate());
            }
        });
        localDateToTasksMap = CollectionUtils.mapBucketsFromCollection(allTasks, new CollectionUtils.KeyBuilder<LocalDate, Task>() {
            @Override public LocalDate getKey(int index, Task value) {
                return DateUtils.getLocalDateFromCalendar(value.getTime());
            }
        });
        source = DataStore.deviceSource(appContext);
        initialWeighInUuid = getInitialWeighInUuid(allUserWeighIns);
        // The zone is captured once, so every date is converted with the same zone even if the
        // device zone changes mid-migration.
        zoneId = ZoneId.systemDefault();
    }

    /**
     * The user id and access code are not used here; the result depends only on the date and on
     * the data read at construction.
     */
    @Nonnull @Override
    public MigrationOperationsGenerator.ConvertedData getConvertedData(long userId, @Nullable String accessCode, @Nonnull LocalDate date,
                                          @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler) {
        List<UserWeighIn> userWeighInsForDate = localDateToUserWeighInsMap.get(date);
        // Dates are the union of both maps, so a date can have tasks but no weigh-ins, or the
        // reverse; an empty list stands in.
        if (userWeighInsForDate == null) {
            userWeighInsForDate = Collections.emptyList();
        }

        List<Task> tasksForDate = localDateToTasksMap.get(date);
        if (tasksForDate == null) {
            tasksForDate = Collections.emptyList();
        }

        // The same initial weigh-in UUID is passed for every date, so the converter can tell the
        // earliest weigh-in apart on any day.
        List<Action> weighInsActionsForDate = AndroidWeighInConverter.convertUserWeighInsToWeighInActions(userWeighInsForDate,
                                                                                                         initialWeighInUuid,
                                                                                                         tasksForDate,
                                                                                                         zoneId,
                                                                                                         source,
                                                                                                         errorHandler);
        List<Assignment> weighInsAssignmentsForDate = AndroidWeighInConverter.convertTasksToWeighInAssignments(tasksForDate, zoneId, source,
                                                                                                               errorHandler);

        return new MigrationOperationsGenerator.ConvertedData(weighInsActionsForDate, weighInsAssignmentsForDate);
    }

    /**
     * Provides the set of dates which have to be migrated.
     * <p>
     * In this case - the dates of the {@link UserWeighIn}s together with the dates of the weigh-in tasks.
     * <p>
     */
    @Override
    @Nonnull
    public Set<LocalDate> getSetOfDatesToMigrate() {
        // This is a union: a date present in both maps appears once. A HashSet gives no date
        // order.
        Set<LocalDate> availableDates = new HashSet<LocalDate>();
        availableDates.addAll(localDateToUserWeighInsMap.keySet());
        availableDates.addAll(localDateToTasksMap.keySet());
        return availableDates;
    }

    private @Nullable UUID getInitialWeighInUuid(@Nonnull List<UserWeighIn> allUserWeighIns) {
        // This is null when there are no weigh-ins. Otherwise it relies on the ascending order
        // from the legacy store.
        return (allUserWeighIns.size() == 0 ? null : allUserWeighIns.get(0).getUuid());
    }

}
