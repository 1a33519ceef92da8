/*
 * Creates the tasks for the first four days of training, each day getting its own mix of setup,
 * meal logging, pedometer, workout schedule and web content tasks. maybeGenerateTasks works on the
 * start of today and does nothing if that day already has tasks in TasksTable. Otherwise it builds
 * a list for the day of training, stamps each task with the date, decorates it and inserts it. Web
 * content takes a separate path: addWebTaskIfPro writes it straight into TasksTable, and only for
 * COACH users. The static helpers tell callers whether today falls in the ramp for COACH or FREE
 * users.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import android.content.Context;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.TrainerLiteWebContent;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.BaseTask;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.SetOrAdjustWorkoutScheduleTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FourDayRampTaskGenerator {


    private final Context appContext;

    public FourDayRampTaskGenerator(Context appContext) {
        this.appContext = appContext;
    }

    public static boolean isFourDayRampDayOne(Context context) {
        return allowFourDayRamp(context) && getDayOfTraining(context) == 1;
    }

    public static boolean isFourDayRampDayOneToFour(Context context) {
        // True for any day of training value up to 4.
        return allowFourDayRamp(context) && getDayOfTraining(context) <= 4;
    }

    /**
     * Only COACH and FREE curricula get the ramp; any other curriculum makes both helpers return
     * false.
     */
    private static boolean allowFourDayRamp(Context context) {
        CurriculumSettings curriculumSettings = new CurriculumSettings(context);
        Curriculum curriculum = curriculumSettings.getCurriculum();
        return curriculum == Curriculum.COACH || curriculum == Curriculum.FREE;
    }

    private static int getDayOfTraining(Context context) {
        NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
        // Uses the current time, not a task generation date.
        int dayOfTraining = trainerSettings.getDayOfTrainingForTime(Calendar.getInstance());
        return dayOfTraining;
    }


    public void maybeGenerateTasks(PreloadedDatabase<TaskContentDatabaseDefinition> taskContentDatabase) {
        Calendar taskTime = Calendar.getInstance();
        // Midnight of today is used both to look up existing tasks and as the time stamped on new
        // ones.
        Calendar now = DateUtils.getBeginningOfDay(taskTime);
        maybeAddTasksForDate(now, taskContentDatabase);
    }

    private void maybeAddTasksForDate(Calendar dateToGenerateFor,
            PreloadedDatabase<TaskContentDatabaseDefinition> contentDb) {


        DailyTasks currentTasks = TasksTable.getTasksForDay(appContext, dateToGenerateFor);
        // This guard means the list tasks are added at most once per day: if the day has any task,
        // nothing is generated.
        if (currentTasks == null || currentTasks.getTaskCount() <= 0) {

            // No tasks for the day yet. Need to add tasks
            List<Task> newTasks = new ArrayList<Task>();
            
            NoomTrainerSettings trainerSettings = new NoomTrainerSettings(appContext);
            int dayOfTraining = trainerSettings.getDayOfTrainingForTime(dateToGenerateFor);

            // Fills newTasks, but web content tasks are inserted into the table during this call,
            // before the list tasks below.
            maybeAddTasks(dayOfTraining, newTasks, contentDb);

            TasksTable tasksTable = TasksTable.getInstance(appContext);
            for (Task task : newTasks) {
                // Each list task gets the generation date before it is decorated and stored.
                task.setTime(dateToGenerateFor);
                TaskDecorator dailyGoal = TaskDecorator.decorateTask(task, appContext);
                tasksTable.insertTask(dailyGoal, false);
            }
        }
    }

    private void maybeAddTasks(int dayOfTraining, List<Task> tasks,
            PreloadedDatabase<TaskContentDatabaseDefinition> taskContentDatabase) {
        // The same 15 points go to both day one setup tasks.
        int footAgilityXp = 15;
        switch (dayOfTraining) {
            case 1:
                tasks.add(new BaseTask(Task.TaskType.SETUP_PROFILE, footAgilityXp));
                
                WeightlossSettings weightlossSettings = new WeightlossSettings(appContext);
                boolean weightLossPlanSet = weightlossSettings.isWeightLossProgramInProgress(); 
                
                // The weight loss plan setup task is added only when no weight loss program is in
                // progress.
                if (!weightLossPlanSet) {
                    tasks.add(new BaseTask(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN, footAgilityXp));
                }
                
                tasks.add(getMultiMealTaskForDay(dayOfTraining));
                tasks.add(getPedometerTaskForDay(dayOfTraining));
                break;
            case 2:
                // Korean speakers get two extra web items first and, with this flag cleared, skip
                // the breakfast challenge.
                boolean globalUser = true;
                if (NoomLocalizationUtils.isKoreanSpeaker()) {
                    addWebTaskIfPro(TrainerLiteWebContent.NOOM_MODEL_ONE);
                    addWebTaskIfPro(TrainerLiteWebContent.USER_REFERRAL_SURVEY);
                    globalUser = false;
                }
                addWebTaskIfPro(TrainerLiteWebContent.DONT_GO_HUNGRY);
                tasks.add(getMultiMealTaskForDay(dayOfTraining));
                tasks.add(getPedometerTaskForDay(dayOfTraining));
                addWebTaskIfPro(TrainerLiteWebContent.EAT_SMARTER);
                addWebTaskIfPro(TrainerLiteWebContent.TRACK_PORTIONS_WITH_PHOTOS_CHALLENGE);
                if (globalUser) {
                    addWebTaskIfPro(TrainerLiteWebContent.PREP_BREAKFAST_CHALLENGE);
                }
                // The health questionnaire is offered only if configuration allows it and it is
                // not yet done; otherwise day 2 offers the eating habit survey.
                if (AppConfiguration.get().canShowHealthSurvey() && !hasWebTaskBeenCompleted(TrainerLiteWebContent.HEALTH_QUESTIONNAIRE)) {
                    addWebTaskIfPro(TrainerLiteWebContent.HEALTH_QUESTIONNAIRE);
                } else {
                    addWebTaskIfPro(TrainerLiteWebContent.EATING_HABIT_SURVEY);
                }
                break;
            case 3:
                tasks.add(getMultiMealTaskForDay(dayOfTraining));
                addWebTaskIfPro(TrainerLiteWebContent.READ_NUTRITION_LABELS);
                addWebTaskIfPro(TrainerLiteWebContent.CALORIES_VS_MICRONUTRIENTS);
                tasks.add(getPedometerTaskForDay(dayOfTraining));
                addWebTaskIfPro(TrainerLiteWebContent.PENCIL_IN_WEIGHT_LOSS_CHALLENGE);
                addWebTaskIfPro(TrainerLiteWebContent.WILLPOWER);
                // The eating habit survey comes back on day 3 unless it was already completed, so
                // a user shown the health questionnaire on day 2 still gets it here.
                if (!hasWebTaskBeenCompleted(TrainerLiteWebContent.EATING_HABIT_SURVEY)) {
        		  addWebTaskIfPro(TrainerLiteWebContent.EATING_HABIT_SURVEY);
        	    }
                break;
            case 4:
                tasks.add(getMultiMealTaskForDay(dayOfTraining));
                tasks.add(getPedometerTaskForDay(dayOfTraining));
                tasks.add(new SetOrAdjustWorkoutScheduleTask());
                addWebTaskIfPro(TrainerLiteWebContent.ROLE_OF_EXERCISE);
                addWebTaskIfPro(TrainerLiteWebContent.ADD_EXERCISE);
                addWebTaskIfPro(TrainerLiteWebContent.ACTIVITY_SURVEY);
                break;
          // Days after 4, and any other value, add no tasks.
          default:
                // Do nothing
        }
    }

    private LogMultiMealTask getMultiMealTaskForDay(int dayOfTraining){
      	// Starts at one meal; the count is replaced only outside intro mode.
      	LogMultiMealTask multiMealTask = new LogMultiMealTask(1);
        final FoodEntriesTable foodEntryTable = new FoodEntriesTable(appContext);
        boolean neverLoggedMeals = foodEntryTable.getLatestFoodEntryDay() == null;
        // Intro mode on day one or when no food entry exists; otherwise the task asks for as many
        // meals as the meals-to-log setting holds, for example 3 for three configured meals.
        if (dayOfTraining == 1 || neverLoggedMeals) {
      		// Intro mode for the very first activation or if the user never logged meals before
      		multiMealTask.setIntroModeEnabled(true);
      	} else {
      		final int mealsToLog = SettingsTableHelper.getMealsToLog(appContext).size();
  			multiMealTask.setNumberOfMealsInTask(mealsToLog);
      	}
      	return multiMealTask;
    }
    
    private PedometerTask getPedometerTaskForDay(int dayOfTraining){
    	// add Pedometer task. 
    	final int goalSteps = 500;
    	PedometerTask pedometerTask = new PedometerTask(goalSteps);
		pedometerTask.setIntroModeEnabled(dayOfTraining == 1);
    	return pedometerTask; 
    }
    
    /**
     * Inserts directly into TasksTable, so the COACH check in addWebTaskIfPro still applies.
     */
    public void addDayOneBonusTasks() {
        addWebTaskIfPro(TrainerLiteWebContent.HEALTH_QUESTIONNAIRE);
    }

    public void addWelcomeToProTasks() {
      	addWebTaskIfPro(TrainerLiteWebContent.SMART_GOALS_ARTICLE);
        addWebTaskIfPro(TrainerLiteWebContent.SAVVY_SHOPPING_ARTICLE);
    }

    /**
     * Writes the web task straight into TasksTable instead of the caller's list, so it never gets
     * the date stamp applied in maybeAddTasksForDate; FREE users get nothing from it.
     */
    public void addWebTaskIfPro(TrainerLiteWebContent webContent) {
        CurriculumSettings curriculumSettings = new CurriculumSettings(appContext);
        Curriculum curriculum = curriculumSettings.getCurriculum();

        if (curriculum == Curriculum.COACH) {
            WebTaskDecorator webTask = webContent.toWebGoal(appContext);
            TasksTable tasksTable = TasksTable.getInstance(appContext);
            tasksTable.insertTask(webTask, false);
        }
    }

    /**
     * Gathers every task stored since the first day of training and returns isDone of the first
     * WEB task found whose content id equals the key; returns false when no such task exists.
     */
    private boolean hasWebTaskBeenCompleted(TrainerLiteWebContent contentId) {
      NoomTrainerSettings trainerSettings = new NoomTrainerSettings(appContext);
      long dayOfTrainingStartTime = trainerSettings.getFirstDayOfTraining();
      Calendar calStart = DateUtils.getCalendarFromTimeInMillis(dayOfTrainingStartTime);
      TasksTable tasksTable = TasksTable.getInstance(appContext);
      List<DailyTasks> tasksSinceStart = tasksTable.getTasksSinceDay(calStart);
      ArrayList<TaskDecorator> tasks = new ArrayList<TaskDecorator>();
      for(DailyTasks dailyTasks : tasksSinceStart){
        tasks.addAll(dailyTasks.getAllTasks());
      }
      for (TaskDecorator task : tasks) {
          if (task.getType() == Task.TaskType.WEB) {
              // This cast holds because only WEB tasks reach it.
              if (((WebTaskDecorator) task).getContentId().equals(contentId.key)) {
                return task.isDone();
              }
          }
      }
      return false;
    }
}
