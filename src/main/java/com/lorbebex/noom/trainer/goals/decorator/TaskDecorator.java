/*
 * Adapts a Task to what the trainer screens need. Subclasses supply the wrapped task through
 * getTask(), plus the icon, title, message, launch intent and score rule, and most public
 * accessors simply forward to that task. Scoring has two steps: updateScore saves the current
 * score as the previous one before storing a fresh computeScore() result, and getPointDifference
 * turns the change into points. doAction stamps the launch intent with the task UUID, which
 * completeTaskFromIntent later reads back to write a score of 1 into TasksTable. Static factories
 * pick the concrete decorator from a Task's enum type, or from an Action's or Assignment's type
 * string.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.tasks.decorators.BaseActionAssignmentDecorator;
import com.solveren.android.tasks.decorators.BloodGlucoseDecorator;
import com.solveren.android.tasks.decorators.BloodPressureDecorator;
import com.solveren.android.tasks.decorators.WeighInDecorator;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.BloodGlucoseAssignment;
import com.solveren.shared.datastore.assignments.BloodPressureAssignment;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.wlc.signup.ProfileActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.CoachCustomTask;
import com.lorbebex.noom.trainer.goals.CoachIntroductionTask;
import com.lorbebex.noom.trainer.goals.DoScheduledWorkoutTask;
import com.lorbebex.noom.trainer.goals.GetNoomTask;
import com.lorbebex.noom.trainer.goals.LogBloodGlucoseTask;
import com.lorbebex.noom.trainer.goals.LogBloodPressureTask;
import com.lorbebex.noom.trainer.goals.LogMealTask;
import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.ReadArticleTask;
import com.lorbebex.noom.trainer.goals.SetOrAdjustWorkoutScheduleTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.WebTaskActivity;
import com.lorbebex.noom.trainer.goals.decorator.deprecated.LogBloodGlucoseTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.deprecated.LogBloodPressureTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.deprecated.WeighInTaskDecorator;
import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor only stores the context and calls no abstract method, so subclasses may set up
 * their own fields after super() before getTask() is first used.
 */
public abstract class TaskDecorator {

    /**
     * Intent extra key that doAction writes the task UUID under and completeTaskFromIntent reads
     * back, so both sides must keep using this same constant.
     */
    protected static final String UUID_EXTRA =
            "com.lorbebex.noom.trainer.goals.decorator.uuidExtra";

    /**
     * Kept for subclasses, which use it for resources, settings and database lookups.
     */
    protected Context appContext;
    /**
     * Score as it stood before the last updateScore; it starts at 0, so before any update
     * getPointDifference measures the whole current score.
     */
    private float previousScore = 0;

    public TaskDecorator(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the task's progress as a fraction; completeTaskFromIntent marks completion by
     * writing 1, and updateScore stores this result through setScore.
     */
    public abstract float computeScore();
    public abstract int getIconResId();

    public abstract String getTrainerMessage();

    public String getSecondaryText(){
        return null;
    }

    public abstract String getTitle();

    /**
     * May return null, in which case doAction launches nothing.
     */
    public abstract Intent getActionIntent();
    protected abstract Task getTask();

    /*
    * Whether this task is persisted in the default tasks table. Tasks that handle their
    * own persistence override this method to return false.
    */
    public boolean usesTaskTableStorage(){
        return true;
    }

    /**
     * The UUID is added before either launch path so the finishing activity can report back
     * through completeTaskFromIntent. If the task has a prompt URI that has not yet been shown,
     * the web prompt opens first and receives the prepared action intent; otherwise the intent
     * starts directly. For COACH_INTRODUCTION the context is cast to FragmentContext and started
     * for a result with request code 0, so callers must pass a FragmentContext for that type or
     * the cast throws ClassCastException.
     */
    public void doAction(Context launchContext) {
        Intent actionIntent = getActionIntent();
        if(actionIntent != null){
            actionIntent.putExtra(UUID_EXTRA, this.getUuid().toString());

            // If the prompt web task has yet to be shown, show it first.
            if(getPromptUri() != null && !getTask().wasPromptWebTaskShown()){
                WebTaskActivity.startWebViewActivity(launchContext, getTask().getPromptUri(), getTask().getUuid(), actionIntent);
            }else{
                // Navigate to task immediately
                if(Task.TaskType.COACH_INTRODUCTION.equals(getType()))
                    ((FragmentContext) launchContext).startActivityForResult(actionIntent, 0);
                else
                    launchContext.startActivity(actionIntent);
            }
        }
    }

    /**
     * The old score must be saved before setScore overwrites it; in the other order
     * getPointDifference would always see a change of zero.
     */
    public void updateScore(){
        updatePreviousScore();
        setScore(computeScore());
    }

    public float getPreviousScore(){
        return previousScore;
    }

    public void updatePreviousScore(){
        previousScore = getScore();
    }

    /**
     * Scales the score change by the task's maximum points and rounds with Math.round. For
     * example, max 10 with a previous score of 0.3 and a current score of 0.75 gives 4.5, rounded
     * to 5; a drop from 0.75 to 0.5 gives -2.5, which Math.round turns into -2.
     */
    public int getPointDifference(){
        float deltaScore = getScore() - previousScore;
        int pointDifference = Math.round(getMaxNoomPoints() * deltaScore);
        return pointDifference;
    }

    /**
     * Keeps the input order and skips decorators whose getTask() returns null, so the result can
     * be shorter than the input.
     */
    public static List<Task> unwrapDecorators(List<TaskDecorator> decorators){
        List<Task> returnList = new ArrayList<>();
        for (TaskDecorator decorator : decorators){
            if(decorator.getTask() != null) // skip decorators without an underlying task
                returnList.add(decorator.getTask());
        }
        return returnList;
    }

    /**
     * A JSONException from the task is reported to Crashlytics and replaced with an empty
     * JSONObject, so callers get an empty object instead of an exception.
     */
    public JSONObject getContentDataJson(){
        JSONObject contentDataJson;
        try{
            contentDataJson = this.getTask().getContentDataJSON();
        }catch(JSONException err){
            Crashlytics.logException(err);
            contentDataJson = new JSONObject();
        }

        return contentDataJson;
    }

    /**
     * Defaults for decorators with no progress bar; a subclass that returns true here also
     * overrides the message id, progress and maximum, as WeeklyExerciseTaskDecorator does.
     */
    public boolean showProgressBar(){
        return false;
    }
    public int getProgressBarMessageId(){
        return 0;
    }
    public int getProgress(){
        return 0;
    }
    public int getMaxProgress(){
        return 0;
    }

    // =============== Wrapper methods =================
    public float getScore(){
        // Each wrapper here dereferences getTask(), so it needs a subclass whose task is non-null;
        // the score itself is stored on the task, not on the decorator.
        return getTask().getScore();
    }
    public void setScore(float score){
        getTask().setScore(score);
    }

    public int getNoomPoints(){
        return getTask().getNoomPoints();
    }

    protected int getMaxNoomPoints(){
        return getTask().getMaxNoomPoints();
    }
    public UUID getUuid(){
        return getTask().getUuid();
    }

    public Task.TaskType getType(){
        return getTask().getType();
    }

    public boolean isDone(){
        return getTask().isDone();
    }

    public Calendar getTime(){
        return getTask().getTime();
    }

    public void setTime(Calendar time){
        getTask().setTime(time);
    }

    public void setPromptWebTaskShown(){
        getTask().setPromptWebTaskShown();
    }

    public boolean isExtraTask(){
        return getTask().isExtraTask();
    }

    public String taskToJson(){
        return getTask().toJson();
    }

    public void setExtraTask(boolean isExtraTask){
        getTask().setExtraTask(isExtraTask);
    }

    public boolean hasPromptUri(){
        return getTask().hasPromptUri();
    }

    public String getPromptUri(){
        return getTask().getPromptUri();
    }

    public boolean wasPromptWebGoalShown(){
        return getTask().wasPromptWebTaskShown();
    }

    public void setUuid(UUID uuid){
        getTask().setUuid(uuid);
    }

    public void updateUserInteractionTimestamps(){
        getTask().getTaskStats().updateUserInteractionTimestamps();
    }

    public JSONObject toJsonObject() throws JSONException{
        return getTask().toJsonObject();
    }

    public String toJson(){
        return getTask().toJson();
    }



    // ============= Static Factory Methods ===========
    public static boolean completeTaskFromIntent(Intent activityLaunchIntent, Context appContext){
        // If this intent carries no task uuid, nothing happens
        // (and we continue on from the calling class).

        if(activityLaunchIntent != null){
            // Returns false for a null intent, a missing extra, or a string that UUID.fromString
            // rejects. Otherwise it writes score 1 for that UUID into TasksTable and returns true;
            // it changes no decorator object.
            String uuidString = activityLaunchIntent.getStringExtra(TaskDecorator.UUID_EXTRA);
            if(uuidString != null){
                try{
                    // An unparsable value throws IllegalArgumentException, which is caught below
                    // so the method falls through to false.
                    UUID completedGoalId = UUID.fromString(activityLaunchIntent.getStringExtra(TaskDecorator.UUID_EXTRA));
                    TasksTable taskDB = TasksTable.getInstance(appContext);
                    taskDB.setScoreForTask(completedGoalId, 1);
                    return true;
                }catch(IllegalArgumentException iae){
                    iae.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Maps the task's enum type to its decorator and casts the task to the class that type
     * implies, so a task whose class does not match its type throws ClassCastException.
     * WHY_DIET_MATTERS and LOCKED yield null, so callers must handle a null result, and any other
     * unlisted type throws a RuntimeException.
     */
    public static TaskDecorator decorateTask(Task task, Context appContext){
        TaskDecorator decoratedTask;
        switch (task.getType()) {
            case DO_EXERCISE:
                decoratedTask = new DoScheduledWorkoutTaskDecorator(
                        (DoScheduledWorkoutTask) task, appContext);
                break;
            case GET_NOOM_GOAL:
                decoratedTask = new GetNoomTaskDecorator((GetNoomTask) task, appContext);
                break;
            case LOG_MEAL:
                decoratedTask = new LogMealTaskDecorator((LogMealTask) task, appContext);
                break;
            case LOG_MULTI_MEAL:
                decoratedTask = new LogMultiMealTaskDecorator((LogMultiMealTask) task, appContext);
                break;
            case READ_ARTICLE:
                decoratedTask = new ReadArticleGoalDecorator((ReadArticleTask) task, appContext);
                break;
            case SCHEDULE_EXERCISE:
                decoratedTask = new SetOrAdjustWorkoutScheduleTaskDecorator(
                        (SetOrAdjustWorkoutScheduleTask) task, appContext);
                break;
            case SETUP_PROFILE:
                // Unlike most cases, the task is passed without a cast, together with an intent to
                // ProfileActivity that is built to return to the trainer.
                Intent setupProfileIntent = NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(appContext, ProfileActivity.class);
                decoratedTask = new SetupProfileTaskDecorator<>(appContext, task, setupProfileIntent);
                break;
            case SETUP_WEIGHT_LOSS_PLAN:
                decoratedTask = new SetupWeightlossPlanTaskDecorator(appContext, task);
                break;
            case STEPS:
                decoratedTask = new PedometerTaskDecorator((PedometerTask) task, appContext);
                break;
            case WEB:
                decoratedTask = new WebTaskDecorator((WebTask) task, appContext);
                break;
            case WEIGH_IN:
                decoratedTask = new WeighInTaskDecorator((WeighInTask) task, appContext);
                break;
            case LOG_BLOOD_PRESSURE:
                decoratedTask = new LogBloodPressureTaskDecorator((LogBloodPressureTask) task, appContext);
                break;
            case LOG_BLOOD_GLUCOSE:
                decoratedTask = new LogBloodGlucoseTaskDecorator((LogBloodGlucoseTask) task, appContext);
                break;
            case WHY_DIET_MATTERS:
            case LOCKED: // no decorator for these types
                decoratedTask = null;
                break;
            case COACH_INTRODUCTION:
                decoratedTask = new CoachIntroductionTaskDecorator((CoachIntroductionTask) task, appContext);
                break;
            case COACH_CUSTOM:
                decoratedTask = new CoachCustomTaskDecorator((CoachCustomTask) task, appContext);
                break;
            default:
                throw new RuntimeException("Could not decorate task: unrecognized type " + task.getType());
        }
        return decoratedTask;
    }

    /**
     * Chooses the decorator by the action's type string. The three known types map to decorators
     * that also accept assignments; any other string throws a RuntimeException, and a null type
     * throws NullPointerException from the string switch.
     */
    public static TaskDecorator decorate(Action action, Context appContext){
        BaseActionAssignmentDecorator returnTask;
        switch (action.getType()){
            case "WEIGH_IN":
                returnTask = new WeighInDecorator(appContext, (WeighInAction) action);
                break;
            case "BLOOD_PRESSURE":
                returnTask = new BloodPressureDecorator(appContext, (BloodPressureAction) action);
                break;
            case "BLOOD_GLUCOSE":
                returnTask = new BloodGlucoseDecorator(appContext, (BloodGlucoseAction) action);
                break;
            default:
                throw new RuntimeException("Could not decorate action: unrecognized type " + action.getType());
        }
        return returnTask;
    }

    /**
     * Mirrors the Action overload with the same three type strings, so a new type has to be added
     * to both switches.
     */
    public static TaskDecorator decorate(Assignment assignment, Context appContext){
        BaseActionAssignmentDecorator returnTask;
        switch (assignment.getType()){
            case "WEIGH_IN":
                returnTask = new WeighInDecorator(appContext, (WeighInAssignment) assignment);
                break;
            case "BLOOD_PRESSURE":
                returnTask = new BloodPressureDecorator(appContext, (BloodPressureAssignment) assignment);
                break;
            case "BLOOD_GLUCOSE":
                returnTask = new BloodGlucoseDecorator(appContext, (BloodGlucoseAssignment) assignment);
                break;
            default:
                throw new RuntimeException("Could not decorate assignment: unrecognized type " + assignment.getType());
        }
        return returnTask;
    }
}
