/*
 * Loads every legacy blood pressure log entry and blood pressure task once, in the constructor,
 * and buckets each by calendar date for per-day migration. getSetOfDatesToMigrate reports every
 * date that has either kind of data. getConvertedData converts one date's entries into actions and
 * its tasks into assignments with the blood pressure converter. It uses the device source and
 * system zone fixed at construction. Data added after construction is not picked up, since nothing
 * is re-read.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.bloodpressure.model.BloodPressureLogEntry;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.AndroidBloodPressureMeasurementConverter;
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

public class BloodPressureLegacyDataProvider implements MigrationOperationsGenerator.LegacyDataProvider {

    /**
     * Keyed by the local date of each entry's creation time; entries with no other date field are
     * grouped this way.
     */
    @Nonnull
    private Map<LocalDate, List<BloodPressureLogEntry>> localDateToBloodPressureLogEntriesMap;
    @Nonnull
    private Map<LocalDate, List<Task>> localDateToTasksMap;
    @Nonnull
    private Source source;
    @Nonnull
    private ZoneId zoneId;

    public BloodPressureLegacyDataProvider(@Nonnull Context appContext) {
        List<BloodPressureLogEntry> bloodPressureLogEntries = new BloodPressureLegacyDataStore(appContext).getAllBloodPressureLogEntries();
        List<Task> bloodPressureTasks = TasksTable.getInstance(appContext).getAllTasks(Task.TaskType.LOG_BLOOD_PRESSURE);

        // Each entry is placed in the list for the date its KeyBuilder returns. For example, three
        // readings created on the same day form one three-item list under that date.
        localDateToBloodPressureLogEntriesMap = CollectionUtils.mapBucketsFromCollection(bloodPressureLogEntries, new CollectionUtils.KeyBuilder<LocalDate, BloodPressureLogEntry>() {
            @Override
            public LocalDate getKey(int keyIndex, BloodPressureLogEntry object) {
                return DateUtils.getLocalDateFromCalendar(object.getTimeCreated());
            }
        });

        // Tasks are bucketed by their own time field, so a task and an entry on the same day share
        // a date key across the two maps.
        localDateToTasksMap = CollectionUtils.mapBucketsFromCollection(bloodPressureTasks, new CollectionUtils.KeyBuilder<LocalDate, Task>() {
            @Override
            public LocalDate getKey(int keyIndex, Task object) {
                return DateUtils.getLocalDateFromCalendar(object.getTime());
            }
        });

        // Fixed once so all dates converted by this provider share one source and one time zone.
        this.source = DataStore.deviceSource(appContext);
        this.zoneId = ZoneId.systemDefault();
    }

    @Nonnull
    @Override
    public MigrationOperationsGenerator.ConvertedData getConvertedData(long userId, @Nullable String accessCode, @Nonnull LocalDate localDate,
                                                                       @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler) {
        // A date that only has tasks has no entry bucket, so an empty list is substituted to keep
        // the converter call null-free.
        List<BloodPressureLogEntry> bloodPressureLogEntries = localDateToBloodPressureLogEntriesMap.get(localDate);
        if (bloodPressureLogEntries == null) {
            bloodPressureLogEntries = Collections.emptyList();
        }

        // Likewise, a date that only has log entries has no task bucket.
        List<Task> tasks = localDateToTasksMap.get(localDate);
        if (tasks == null) {
            tasks = Collections.emptyList();
        }

        List<Action> actions = AndroidBloodPressureMeasurementConverter.convertBloodPressureLogEntriesToActions(bloodPressureLogEntries, zoneId, source, errorHandler);
        List<Assignment> assignments = AndroidBloodPressureMeasurementConverter.convertTasksToAssignments(tasks, zoneId, source, errorHandler);

        return new MigrationOperationsGenerator.ConvertedData(actions, assignments);
    }

    @Nonnull
    @Override
    public Set<LocalDate> getSetOfDatesToMigrate() {
        // The union of both key sets; a HashSet keeps a date that appears in both maps from being
        // listed twice.
        Set<LocalDate> availableDates = new HashSet<>();
        availableDates.addAll(localDateToBloodPressureLogEntriesMap.keySet());
        availableDates.addAll(localDateToTasksMap.keySet());

        return availableDates;
    }
}
