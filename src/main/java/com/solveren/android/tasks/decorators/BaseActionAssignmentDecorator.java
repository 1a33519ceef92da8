/*
 * Adapts a stored Action (a logged entry) or an Assignment (a scheduled task with linked actions)
 * to the TaskDecorator interface. Each constructor takes one of the two; the assignment path also
 * sets action to the assignment's most recently updated linked action, so a populated assignment
 * carries both objects. Most getters prefer the assignment and fall back to the action, and the
 * score comes from the assignment or is fixed at 1.0 when only an action exists. computeScore
 * re-reads the held object from DataStore before reporting; setScore ignores its input.
 */
package com.solveren.android.tasks.decorators;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.ActionUtils;
import com.solveren.shared.datastore.Assignment;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import java.util.Calendar;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

/**
 * Base class for task decorators that use Action objects for completed tasks
 * and Assignment objects for uncompleted tasks, and that don't update scores.
 * <p/>
 * Subclasses should use the protected fields called {@code action} and {@code assignment}
 * (instead of defining their own).
 *
 */
public abstract class BaseActionAssignmentDecorator<TActionType extends Action, TAssignmentType extends Assignment>
        extends TaskDecorator {

    /**
     * Set directly by the action constructor, or derived by setAssignment; it is null for an
     * assignment with no linked actions.
     */
    protected TActionType action;
    /**
     * Stays null when the decorator was built from an action alone, which is what isExtraTask
     * checks.
     */
    protected TAssignmentType assignment;

    public BaseActionAssignmentDecorator(Context appContext, TActionType action) {
        super(appContext);
        this.action = action;
    }

    public BaseActionAssignmentDecorator(Context appContext, TAssignmentType assignment) {
        super(appContext);
        setAssignment(assignment);
    }

    /**
     * The assignment's start date takes priority over the action's date; null when neither object
     * is held.
     */
    public LocalDate getDate() {
        if (assignment != null) {
            return assignment.getStartDate();
        }
        return (action == null) ? null : action.getDate();
    }

    public boolean fromExternalDataSource() {
        // False whenever there is no action, for example an assignment that has not been logged
        // yet.
        return action != null && action.fromExternalDataSource();
    }

    @Nullable
    public Class<? extends Action> getActionType() {
        if (assignment != null) {
            return assignment.getActionType();
        } else if (action != null) {
            return action.getClass();
        } else {
            return null;
        }
    }

    @Nullable
    public Class<? extends Assignment> getAssignmentType() {
        return (assignment != null) ? assignment.getClass() : null;
    }

    @Override
    public boolean usesTaskTableStorage() {
        return false;
    }

    @Override
    protected Task getTask() {
        return null;
    }

    @Override
    public void doAction(Context context) {
        Intent intent = getActionIntent();
        if (intent != null) {
            // If this is a completed task then we also pass the UUID to launch the day details.
            if (action != null) {
                intent.putExtra("com.lorbebex.noom.trainer.goals.decorator.uuidExtra", action.getUuid());
            }
            // Nothing is launched when the subclass returns no intent.
            context.startActivity(intent);
        }
    }

    @Override
    public float computeScore() {
        // Refreshing first lets the score reflect edits made since construction; reloading the
        // assignment also re-derives the action.
        if (assignment != null)
            reloadAssignment();
        else
            reloadAction();
        return getScore();
    }

    @Override
    public float getScore() {
        // Action-only decorators count as fully scored, so isDone is true and getNoomPoints gives
        // 10.
        return assignment != null ? assignment.getScore() : 1.0f;
    }

    @Override
    public void setScore(float score) {
    }

    @Override
    public int getNoomPoints() {
        // Example: an assignment score of 0.55 gives round(0.55 * 10) = round(5.5) = 6 points.
        return Math.round(getScore() * getMaxNoomPoints());
    }

    @Override
    public UUID getUuid() {
        if (assignment != null) {
            return assignment.getUuid();
        } else if (action != null) {
            return action.getUuid();
        }
        return null;
    }

    @Override
    public Task.TaskType getType() {
        return Task.TaskType.UNKNOWN;
    }

    @Override
    public boolean isDone() {
        // Strictly greater than 0.8, so a score of exactly 0.8 is not done.
        return getScore() > 0.8f;
    }

    @Override
    public Calendar getTime() {
        // A null date from getDate is passed to DateUtils unchanged.
        return DateUtils.getCalendarFromLocalDate(getDate());
    }

    @Override
    public boolean hasPromptUri() {
        return false;
    }

    @Override
    public String getPromptUri() {
        return null;
    }

    @Override
    public void updateUserInteractionTimestamps() {
    }

    @Override
    public boolean isExtraTask() {
        // A task built from an action without a scheduled assignment counts as extra.
        return assignment == null;
    }

    @Override
    protected int getMaxNoomPoints() {
        return 10;
    }

    protected void reloadAssignment() {
        DataStore dataStore = DataStore.getInstance(appContext);
        // Looks up the assignment by its current uuid; the unchecked cast assumes the store
        // returns the same subtype. Expansion happens before setAssignment, which reads
        // getExpandedActions to pick the action.
        TAssignmentType newAssignment = (TAssignmentType) dataStore.assignments().findByUuid(assignment.getUuid());
        dataStore.expandAssignment(newAssignment);
        setAssignment(newAssignment);
    }

    protected void reloadAction() {
        TActionType newAction = (TActionType) DataStore.getInstance(appContext).actions().findByUuid(action.getUuid());
        // If the action is gone and there is no assignment, the stale action is kept rather than
        // leaving neither object; with an assignment, a missing action becomes null.
        if (newAction != null || assignment != null) {
            action = newAction;
        }
    }

    private void setAssignment(TAssignmentType assignment) {
        this.assignment = assignment;
        // Any linked action makes the latest updated expanded action the shown one; with none,
        // action is cleared so the task reads as not logged.
        if (this.assignment.getLinkedActions().size() > 0) {
            action = (TActionType) ActionUtils.getLatestUpdatedAction(this.assignment.getExpandedActions());
        } else {
            action = null;
        }
    }
}
