/*
 * Generates and stores a day's tasks once the preloaded task-content database has loaded. The
 * public updateTasks asks for that database and, in its callback, the private updateTasks picks a
 * path. A day with no tasks is filled by addTasksforDate, and a day that already has tasks only
 * gets new web and coach content through updateWithNewTasks. When either path reports a change,
 * the schedule upload may run on training day 1, steps tasks are added, a sync is scheduled and a
 * broadcast goes out. loadOrCreateWebTask runs the same update for the current moment, then finds
 * or inserts today's web task for one content id and hands it to a listener.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.tasks.generator.AssignmentGenerator;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.datastore.Assignment;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.databases.DatabaseLoadingAdapter;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.lorbebex.noom.trainer.database.TaskContentTable;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.database.replication.NoomTrainerSyncService;
import com.lorbebex.noom.trainer.database.replication.TasksGeneratedBroadcastReceiver;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.PedometerStepTaskCalculator;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.content.CurriculumFilteringTaskContentAdapter;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContentAdapter;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.TaskContentFilter;
import com.lorbebex.noom.trainer.goals.generation.UserTaskGenerator;
import com.lorbebex.noom.trainer.goals.generation.generator.CoachIntroductionTaskGenerator;
import com.lorbebex.noom.trainer.goals.generation.generator.ContentTaskGenerator;
import com.lorbebex.noom.trainer.goals.generation.generator.FourDayRampTaskGenerator;
import com.lorbebex.noomserver.shared.LoggingPriority;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ClientTaskGenerator {

    /**
     * Fills an empty day and returns true if the day ends up with any task or at least one
     * assignment was generated. dayOfTraining stays -1 on the basic-task path, and that -1 is what
     * gets logged.
     */
    private static boolean addTasksforDate(Context appContext, PreloadedDatabase<TaskContentDatabaseDefinition> contentDb, Calendar date) {
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        List<Task> tasks = new LinkedList<>();
        List<Assignment> assignments = new LinkedList<>();

        int dayOfTraining = -1;

        UserTaskGenerator taskGenerator = getUserTaskGenerator(appContext, contentDb);

        Curriculum curriculum = new CurriculumSettings(appContext).getCurriculum();
        // A null curriculum counts as structured, so users without a curriculum get full
        // generation for any date, not only today.
        boolean isStructured = curriculum == null ||  (curriculum != null && curriculum.isStructured());

        // Choose which tasks to generate: days other than today fall back to
        // basic tasks unless the curriculum is structured
        if (isStructured || DateUtils.isToday(date)) {
            // The stored day of training is lowered by one before use, so a stored 1 is passed to
            // the generator and logged as 0.
            dayOfTraining = new NoomTrainerSettings(appContext).getDayOfTraining() - 1;

            if (FourDayRampTaskGenerator.isFourDayRampDayOneToFour(appContext)) {

                FourDayRampTaskGenerator fourDayRampTaskGenerator = new FourDayRampTaskGenerator(appContext);
                // The ramp generator's result is not captured here, so tasks and assignments stay
                // the empty lists created above and the count below rests only on what the table
                // already holds for the date.
                fourDayRampTaskGenerator.maybeGenerateTasks(contentDb);

            } else {

                tasks = taskGenerator.generateTasksForDay(
                        appContext,
                        dayOfTraining,
                        DateUtils.getBeginningOfDay(date));

                assignments = new AssignmentGenerator().generateForDay(appContext, DateUtils.getBeginningOfDay(date));
            }

            // It is given the tasks list, so it must run before the insert loop; in the ramp
            // branch that list is still the empty one.
            CoachIntroductionTaskGenerator.maybeGenerateCoachIntroductionTask(appContext, tasks, date);
        } else {
            tasks = taskGenerator.generateBasicTasksForDay(appContext, date);
        }

        for (Task task : tasks) {
            tasksTable.insertTask(
                    TaskDecorator.decorateTask(task, appContext),
                    false);
        }

        for (Assignment assignment : assignments) {
            DataStore.getInstance(appContext).assignments().store(assignment);
        }

        // The count is read back from the table rather than taken from tasks.size(), so tasks
        // stored for the date by any other path, such as the ramp generator, count as well.
        DailyTasks todayTasks = tasksTable.getTasksForDay(date);
        int numberOfTasks = 0;
        if (todayTasks != null) {
            numberOfTasks = todayTasks.getTaskCount();
        }

        // Assignments go to DataStore, not to the tasks table, so they are added on top of the
        // table's count.
        numberOfTasks += assignments.size();


        CoachBaseApi.eventTracker("TASKS_GENERATED_CLIENT")
                .withInfo("dayOfTraining=" + dayOfTraining + "&numTasks=" + numberOfTasks)
                .withPriority(LoggingPriority.TWENTY_PERCENT)
                .send();

        return numberOfTasks > 0;
    }

    /**
     * Adds only content that has appeared since the day's tasks were first made; both generators
     * see the existing day and append to newTasks. Returns true when at least one task was
     * inserted.
     */
    private static boolean updateWithNewTasks(Context appContext, DailyTasks todayTasks, PreloadedDatabase<TaskContentDatabaseDefinition> contentDb) {
        List<Task> newTasks = new LinkedList<>();

        ContentTaskGenerator.maybeAddWebContentTasks(appContext, todayTasks, newTasks, contentDb);
        ContentTaskGenerator.maybeAddNewCoachCustomContentTasks(appContext, todayTasks, newTasks);

        TasksTable tasksTable = TasksTable.getInstance(appContext);

        for (Task task : newTasks) {
            // Each new task takes the existing day's time, so it is stored under that day rather
            // than under the moment it was created.
            task.setTime(todayTasks.getDay());
            tasksTable.insertTask(
                    TaskDecorator.decorateTask(task, appContext),
                    false);
        }

        boolean hasUpdates = newTasks.size() > 0;
        return hasUpdates;
    }

    /**
     * Content is filtered by the current curriculum, which may be null, and user attributes come
     * from the loaders built by ClientDataLoaderFactory.
     */
    private static UserTaskGenerator getUserTaskGenerator(Context appContext, PreloadedDatabase<TaskContentDatabaseDefinition> contentDb) {
        Curriculum curriculum = new CurriculumSettings(appContext).getCurriculum();

        TaskContentAdapter contentAdapter = new CurriculumFilteringTaskContentAdapter(new TaskContentTable(contentDb),
                                                                                      curriculum);
        return new UserTaskGenerator(contentAdapter, new ClientDataLoaderFactory(appContext));
    }

    /**
     * Update tasks for the day specified. If there are no tasks for the day, generate new ones.
     * When updating existing sets of tasks, add anything that is new since tasks were first
     * generated.
     */
    public static void updateTasks(final Context appContext, final Calendar date) {
        // The work happens in the callback, so this method returns before any task has been
        // generated.
        TaskContentDatabaseDefinition.getInstance().getManager(appContext).requestDatabase(
            new DatabaseLoadingAdapter<TaskContentDatabaseDefinition>() {
                @Override
                public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database) {
                    ClientTaskGenerator.updateTasks(appContext, database, date);
                }
            });
    }

    private static void updateTasks(Context appContext, PreloadedDatabase<TaskContentDatabaseDefinition> database, Calendar date) {
        boolean updateNeeded;
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        DailyTasks todayTasks = tasksTable.getTasksForDay(date);

        // A day that has a DailyTasks with zero tasks is handled like a missing day and generated
        // from scratch.
        if (todayTasks != null && todayTasks.getTaskCount() != 0) {
            updateNeeded = updateWithNewTasks(appContext, todayTasks, database);
        } else {
            updateNeeded = addTasksforDate(appContext, database, date);
        }

        if (updateNeeded) {
            NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(appContext);

            if (noomTrainerSettings.getDayOfTraining() == 1) {
                NoomTrainerSyncService.uploadWorkoutScheduleToServer(appContext);
            }

            // Runs after the day's tasks are stored, because it only adds to days that already
            // hold tasks.
            maybeAddPedometerTask(appContext);

            CalorificReplicationService.scheduleDelayedSyncToServer(appContext);
            TasksGeneratedBroadcastReceiver.notify(appContext);
        }
    }

    /**
     * Checks today and the next two days. Each day that has tasks but no STEPS task, while the
     * saved step target is positive, gets a step goal computed for its date. That goal is saved as
     * the new target, a sync is scheduled, and a pedometer task is inserted. Because the target is
     * overwritten in each pass, the positive check for a later day reads the value computed for an
     * earlier one.
     */
    private static void maybeAddPedometerTask(Context appContext) {
        for (int dayOffset = 0; dayOffset < 3; dayOffset++) {
            DailyTasks newDailyTasks = TasksTable.getTasksForDay(appContext, dayOffset);
            if (newDailyTasks != null && newDailyTasks.hasTasks() && !newDailyTasks.hasTaskByType(Task.TaskType.STEPS)) {
                if (SettingsTableHelper.getPedometerTargetSteps(appContext) > 0) {
                    // hasTasks was checked above, so index 0 exists; the new task takes that first
                    // task's time.
                    Calendar date = newDailyTasks.getTask(0).getTime();
                    int newTargetSteps = new PedometerStepTaskCalculator().getStepGoalForDate(appContext, date);

                    SettingsTableHelper.setPedometerTargetSteps(appContext, newTargetSteps);
                    CalorificReplicationService.scheduleDelayedSyncToServer(appContext);

                    PedometerTaskDecorator noomWalkGoal = new PedometerTaskDecorator(new PedometerTask(newTargetSteps), appContext);
                    noomWalkGoal.setTime(date);

                    TasksTable tasksTable = TasksTable.getInstance(appContext);
                    tasksTable.insertTask(noomWalkGoal, false);
                }
            }
        }
    }

    /**
     * A null contentId does nothing, and the listener is also never called when no candidate
     * survives the language filter.
     */
    public static void loadOrCreateWebTask(final Context context, final String contentId, final OnTaskLoadedListener listener) {
        if (contentId != null) {
            TaskContentDatabaseDefinition.getInstance().getManager(context).requestDatabase(
                    new DatabaseLoadingAdapter<TaskContentDatabaseDefinition>() {
                        @Override
                        public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database) {
                            // The day's tasks are updated first, so the lookup below sees today's
                            // generated tasks.
                            ClientTaskGenerator.updateTasks(context, database, Calendar.getInstance());

                            TaskContentTable taskContentTable = new TaskContentTable(database);
                            List<TaskContent> candidates = taskContentTable.getContentByIdWithTranslations(contentId);
                            // The filter works on the same candidates list that is checked next,
                            // and the first entry left after filtering is used.
                            TaskContentFilter.removeContentBasedOnUserLanguage(candidates, LocaleUtils.getCurrentLanguage());

                            if (!candidates.isEmpty()) {
                                TaskContent taskContent = candidates.get(0);

                                TasksTable tasksTable = TasksTable.getInstance(context);
                                WebTaskDecorator todayWebTask = tasksTable.getTodayWebTaskByContentId(taskContent.contentId);
                                // An existing web task for today is reused so repeated calls don't
                                // insert duplicates; the broadcast only goes out when a task is
                                // inserted.
                                if (todayWebTask == null) {
                                    todayWebTask = (WebTaskDecorator) WebTaskDecorator.decorateTask(taskContent.asWebTask(), context);
                                    tasksTable.insertTask(todayWebTask, false);
                                    TasksGeneratedBroadcastReceiver.notify(context);
                                }

                                listener.onTaskLoaded(todayWebTask);
                            }
                        }
                    });
        }
    }

    /**
     * Receives either the existing or the newly inserted web task for today.
     */
    public interface OnTaskLoadedListener {
        void onTaskLoaded(TaskDecorator task);
    }
}
