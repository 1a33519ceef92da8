/*
 * Loads every legacy blood glucose log entry and blood glucose task once, in the constructor, and
 * groups each by calendar date so the migration generator can ask for one day at a time.
 * getSetOfDatesToMigrate returns the dates that have entries or tasks. getConvertedData turns that
 * day's entries into actions and its tasks into assignments through the shared converter. It uses
 * the device source and system time zone captured at construction. Because everything is read up
 * front, data written after the provider is built is not seen.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.AndroidBloodGlucoseMeasurementConverter;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public class BloodGlucoseLegacyDataProvider implements MigrationOperationsGenerator.LegacyDataProvider {

    /**
     * Keyed by the local date of each entry's creation time, not its measurement date.
     */
    @Nonnull
    private Map<LocalDate, List<BloodGlucoseLogEntry>> localDateToBloodGlucoseLogEntriesMap;
    @Nonnull
    private Map<LocalDate, List<Task>> localDateToTasksMap;
    @Nonnull
    private Source source;
    @Nonnull
    private ZoneId zoneId;

    public BloodGlucoseLegacyDataProvider(@Nonnull Context appContext) {
        List<BloodGlucoseLogEntry> bloodGlucoseLogEntries = new BloodGlucoseLegacyDataStore(appContext).getAllBloodGlucoseLogEntries();
        List<Task> bloodGlucoseTasks = TasksTable.getInstance(appContext).getAllTasks(Task.TaskType.LOG_BLOOD_GLUCOSE);

        // mapBucketsFromCollection groups items under the key the KeyBuilder returns. For example,
        // two entries created at 08:00 and 21:00 on the same day end up in one list under that
        // date.
        localDateToBloodGlucoseLogEntriesMap = CollectionUtils.mapBucketsFromCollection(bloodGlucoseLogEntries, new CollectionUtils.KeyBuilder<LocalDate, BloodGlucoseLogEntry>() {
            @Override
            public LocalDate getKey(int keyIndex, BloodGlucoseLogEntry object) {
                return DateUtils.getLocalDateFromCalendar(object.getTimeCreated());
            }
        });

        localDateToTasksMap = CollectionUtils.mapBucketsFromCollection(bloodGlucoseTasks, new CollectionUtils.KeyBuilder<LocalDate, Task>() {
            @Override
            public LocalDate getKey(int keyIndex, Task object) {
                return DateUtils.getLocalDateFromCalendar(object.getTime());
            }
        });

        // Source and zone are fixed once here, so every day this provider converts uses the same
        // values even if the system zone changes later.
        this.source = DataStore.deviceSource(appContext);
        this.zoneId = ZoneId.systemDefault();
    }

    @Nonnull
    @Override
    public MigrationOperationsGenerator.ConvertedData getConvertedData(long userId, @Nullable String accessCode, @Nonnull LocalDate localDate,
                                                                       @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler) {
        // A date with tasks but no log entries has no bucket in this map, so it falls back to an
        // empty list and the converter never receives null.
        List<BloodGlucoseLogEntry> bloodGlucoseLogEntries = localDateToBloodGlucoseLogEntriesMap.get(localDate);
        if (bloodGlucoseLogEntries == null) {
            bloodGlucoseLogEntries = Collections.emptyList();
        }

        List<Task> tasks = localDateToTasksMap.get(localDate);
        if (tasks == null) {
            tasks = Collections.emptyList();
        }

        List<Action> actions = AndroidBloodGlucoseMeasurementConverter.convertBloodGlucoseLogEntriesToActions(bloodGlucoseLogEntries, zoneId, source, errorHandler);
        // Both converters receive the generator's error handler proxy, so validation failures
        // during conversion are reported through it.
        List<Assignment> assignments = AndroidBloodGlucoseMeasurementConverter.convertTasksToAssignments(tasks, zoneId, source, errorHandler);

        return new MigrationOperationsGenerator.ConvertedData(actions, assignments);
    }

    @Nonnull
    @Override
    public Set<LocalDate> getSetOfDatesToMigrate() {
        // A fresh HashSet merges the two key sets, so a date that has both entries and tasks
        // appears once.
        Set<LocalDate> availableDates = new HashSet<>();
        availableDates.addAll(localDateToBloodGlucoseLogEntriesMap.keySet());
        availableDates.addAll(localDateToTasksMap.keySet());

        return availableDates;
    }
}
