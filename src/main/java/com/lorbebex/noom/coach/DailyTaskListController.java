/*
 * Runs a vertical RecyclerView of task cards for one day and the scroll effects around it.
 * updateView stores the DailyTasks and listener, refreshes each shown card whose task id is still
 * in the day, and starts a points animation where a task gained points. Only when no card animates
 * does it add tasks not yet shown; otherwise onAddPointsAnimationFinished re-runs that step. The
 * stored listener is told once the update finishes. showOrHideExtraViews keeps the end-of-day item
 * at the top and the do-more item at the bottom, using NonTaskViewHelper and the dailyTasks that
 * updateView set.
 */
package com.lorbebex.noom.coach;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.solveren.wlc.ui.tasklist.taskviews.TaskViewFactory;
import com.lorbebex.noom.coachredesign.PedometerTaskLiveUpdater;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.LogMultiMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Is its own list's scroll listener and the completion listener of every AddPointsAnimation it
 * starts.
 */
public class DailyTaskListController extends RecyclerView.OnScrollListener implements AddPointsAnimation.AnimationCompleteListener {

    private final FragmentContext context;

    private TaskListAdapter taskListAdapter;
    private LinearLayoutManager taskListLayoutManager;

    private DailyTasks dailyTasks;
    private RecyclerView taskListContainer;
    private PedometerTaskLiveUpdater pedometerTaskLiveUpdater;

    private AnimationCompleteListener animationCompleteListener;

    public DailyTaskListController(FragmentContext context, View rootView) {
        this.context = context;

        // The updater gets this controller now, and gets its steps card later from addTaskToList.
        pedometerTaskLiveUpdater = new PedometerTaskLiveUpdater(context, this);

        taskListContainer = (RecyclerView) rootView.findViewById(R.id.task_container);
        taskListAdapter = new TaskListAdapter(context);
        taskListContainer.setAdapter(taskListAdapter);
        taskListLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        taskListContainer.setLayoutManager(taskListLayoutManager);

        // The shadow starts hidden; onScrolled raises its alpha as the list scrolls.
        rootView.findViewById(R.id.week_pager_shadow).setAlpha(0);

        taskListContainer.addOnScrollListener(this);
        // One-shot listener: after the first layout the bars have sizes, so it scrolls by
        // getInitalScrollOffset, then removes itself so later layouts do not scroll again.
        taskListContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                taskListContainer.smoothScrollBy(0, getInitalScrollOffset());
                taskListContainer.removeOnLayoutChangeListener(this);
            }
        });

        clear();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The shadow size is added to the bar height, so the dead zone is never just the bar
        // height.
        int smallScreenshadow = context.getResources().getDimensionPixelSize(R.dimen.elevation_level_high);
        // The budget bars exist only once the day's meal task is shown; until then they take no height.
        CoachScreenBudgetBarsController budgetBarsController = taskListAdapter.getCoachScreenBudgetBarsController();
        int barListColumnDeadfZoneSize = (budgetBarsController == null ? 0 : budgetBarsController.getBudgetBarListHeight()) + smallScreenshadow;

        float scrollOffset = recyclerView.computeVerticalScrollOffset();

        // Float division since scrollOffset is a float. With bars 300 px and a 12 px shadow the
        // zone is 312; an offset of 156 gives alpha 0.5, and any offset from 312 up gives 1.
        float alpha = Math.min(barListColumnDeadfZoneSize, scrollOffset) / barListColumnDeadfZoneSize;
        context.findViewById(R.id.week_pager_shadow).setAlpha(alpha);

        View weekViewViewPageContainer = context.findViewById(R.id.week_view_view_pager_container);
        // The header is white only while the list is scrolled less than the shadow size, and
        // transparent (color 0) after.
        if (scrollOffset < smallScreenshadow) {
            weekViewViewPageContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            weekViewViewPageContainer.setBackgroundColor(0);
        }
    }

    public void clear() {
        taskListAdapter.clear();
    }

    /**
     * Renders the card at once without animation, wires its click, hands a steps card to the
     * pedometer updater, and places extra tasks with addToBottom and all others with add.
     */
    private TaskView addTaskToList(final TaskDecorator task) {
        final TaskView taskView = TaskViewFactory.createViewForTask(context, task);
        taskView.updateView(false);

        taskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTaskViewClicked(taskView);
            }
        });

        if (task.getType() == Task.TaskType.STEPS) {
            pedometerTaskLiveUpdater.setStepProgressView(taskView);
        }

        if (task.isExtraTask()) {
            taskListAdapter.addToBottom(taskView);
        } else {
            taskListAdapter.add(taskView);
        }
        return taskView;
    }

    /**
     * The index counts every adapter view, task cards or not, so it is the adapter position that
     * moveViewToTop needs.
     */
    public void addExtraTaskOrMoveToTop(TaskDecorator task) {
        int existingTaskIndex = -1;
        int scannedTaskIndex = 0;
        for (View view : taskListAdapter.getViews()) {
            if (view instanceof TaskView) {
                TaskView taskView = (TaskView) view;
                if (task.getUuid().equals(taskView.getTask().getUuid())) {
                    existingTaskIndex = scannedTaskIndex;
                    break;
                }
            }
            ++scannedTaskIndex;
        }

        // A task already shown moves to the top only if it gained points; with no gain nothing
        // changes, and an unknown task is added as a new card.
        if (existingTaskIndex >= 0) {
            if(task.getPointDifference() > 0) {
                taskListAdapter.moveViewToTop(existingTaskIndex);
                taskListContainer.scrollToPosition(0);
            }
        } else {
            addTaskToList(task);
        }
    }

    public void updateView(DailyTasks dailyTasks, AnimationCompleteListener completeListener) {
        animationCompleteListener = completeListener;
        this.dailyTasks = dailyTasks;

        // The cast assumes the first LOG_MULTI_MEAL task is a LogMultiMealTaskDecorator; with no
        // such task the budget bars are left as they are.
        LogMultiMealTaskDecorator multiMealTask =  (LogMultiMealTaskDecorator) dailyTasks.getFirstTaskByType(Task.TaskType.LOG_MULTI_MEAL);
        if(multiMealTask != null) {
            taskListAdapter.updateBudgetBarContainer(context, multiMealTask.getFoodDay());
        }

        // Cards whose id is not in this set are neither refreshed nor removed.
        Set<UUID> taskUUIDs = new HashSet<UUID>(dailyTasks.getTaskCount());
        for (TaskDecorator task : dailyTasks.getAllTasks()) {
            taskUUIDs.add(task.getUuid());
        }

        boolean animationRunning = false;

        // Counts only the matched task cards, not other items in the adapter.
        int positionInList = 0;
        for (View view : taskListAdapter.getViews()) {
            if (view instanceof TaskView) {
                TaskView taskView = (TaskView) view;
                if (taskUUIDs.contains(taskView.getTask().getUuid())) {
                    boolean continueAnimation = updateAndAnimateTask(taskView);
                    // Only the first animating card is scrolled to; later ones leave the position
                    // alone.
                    if (!animationRunning && continueAnimation) {
                        taskListContainer.scrollToPosition(positionInList);
                    }
                    animationRunning |= continueAnimation;
                    positionInList++;
                }
            }
        }
        // While any card animates, new tasks wait; onAddPointsAnimationFinished adds them once a
        // gain animation ends.
        if (!animationRunning) {
            addNewTasks();
        }
    }

    public List<TaskView> getTaskViews() {
        List<TaskView> taskViews = new ArrayList<TaskView>();
        for(View view : taskListAdapter.getViews()) {
            if (view instanceof TaskView) {
                taskViews.add((TaskView) view);
            }
        }
        return taskViews;
    }

    /**
     * Does nothing, not even notify, until updateView has set dailyTasks; otherwise it always ends
     * by notifying the listener, even when no task was new.
     */
    private void addNewTasks() {
        if (dailyTasks != null) {
            final List<TaskDecorator> orderedTasks = dailyTasks.getAllTasks();
            final TaskListFilter taskListFilter = new TaskListFilter(context);
            final List<TaskDecorator> tasksToShow = taskListFilter.getTasksToShow(orderedTasks);
            // Keeps the filtered order and drops tasks whose id already has a card.
            List<TaskDecorator> newTasksToAdd = getNewTasksToAdd(tasksToShow);

            // Add the new tasks in reverse order.
            Collections.reverse(newTasksToAdd);

            if (!newTasksToAdd.isEmpty()) {
                for(TaskDecorator taskDecorator : newTasksToAdd) {
                    addTaskToList(taskDecorator);
                }
                // Jumps to the top only when something was added.
                taskListContainer.scrollToPosition(0);
            }

            animationCompleteListener.onDailyTasksUpdateAnimationFinished();
        }
    }

    /**
     * Ids come from the shown task cards only, so non-task items never block a task.
     */
    private List<TaskDecorator> getNewTasksToAdd(List<TaskDecorator> tasksToShow) {
        ArrayList<TaskDecorator> newTasksToAdd = new ArrayList<TaskDecorator>();
        Set<UUID> shownTaskids = new HashSet<UUID>();
        for(TaskView view : getTaskViews()) {
            shownTaskids.add(view.getTask().getUuid());
        }
        for(TaskDecorator task : tasksToShow) {
            if (!shownTaskids.contains(task.getUuid())) {
                newTasksToAdd.add(task);
            }
        }
        return newTasksToAdd;
    }

    /**
     * Interaction times are stored before the action runs, so the saved row holds them whatever
     * doAction does.
     */
    private void onTaskViewClicked(final TaskView taskView) {
        TaskDecorator task = taskView.getTask();
        task.updateUserInteractionTimestamps();
        TasksTable.getInstance(context).updateTask(task);
        task.doAction(context);
    }

    /**
     * @return {@code true} if the scores of this taskView will be animated. Otherwise, {@code false}
     */
    public boolean updateAndAnimateTask(final TaskView taskView) {
        final boolean isAnimationRunning;
        // A true result from updateView(true) is counted as an animation already running in the
        // card. On false, an animation starts only for a positive point difference; a difference
        // of 0 or below returns false.
        if (!taskView.updateView(true)) {
            TaskDecorator task = taskView.getTask();
            if (task.getPointDifference() > 0) {
                // Posted to the UI thread; this controller gets onAddPointsAnimationFinished when
                // it ends.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddPointsAnimation.startAnimation(taskView, DailyTaskListController.this);
                    }
                });
                isAnimationRunning = true;
            } else {
                isAnimationRunning = false;
            }
        } else {
            isAnimationRunning = true;
        }
        return isAnimationRunning;
    }

    /**
     * A task may be in the middle of animation, and
     * its {@code TaskView} may be in an animation mode.  This method will
     * finish up the animation and set the {@code TaskView} to final
     * score.
     */
    public void finishOngoingAnimations() {
        // Only cards with an attached animation are touched: feedback hidden, final score drawn
        // without animation, animation cleared.
        for (TaskView taskView : getTaskViews()) {
            if (taskView.getAnimation() != null) {
                taskView.showPointsAndFeedbackView(false);
                taskView.updateView(false);
                taskView.clearAnimation();
            }
        }
    }

    @Override
    public void onAddPointsAnimationFinished(TaskView taskView) {
        TaskDecorator task = taskView.getTask();
        // updatePreviousScore runs only for steps tasks outside intro mode.
        if (task.getType() == Task.TaskType.STEPS) {
            PedometerTaskDecorator pedometerTask = (PedometerTaskDecorator) task;
            if (!pedometerTask.isIntroModeEnabled()) {
                task.updatePreviousScore();
            }
        }

        // With a gain, addNewTasks is posted with zero delay on this thread's looper, so it runs
        // after this call returns and notifies the listener itself; with no gain the listener is
        // told here.
        if(task.getPointDifference() > 0) {
            final Handler timingHandler = new Handler();
            timingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addNewTasks();
                }
            }, 0);
        } else {
            animationCompleteListener.onDailyTasksUpdateAnimationFinished();
        }

    }

    public void registerWalkUpdater() {
        pedometerTaskLiveUpdater.register();
    }

    public void unRegisterWalkUpdater() {
        pedometerTaskLiveUpdater.unregister();
    }

    public DailyTasks getDailyTasks() {
        return dailyTasks;
    }

    /**
     * When showing the status view the list gets a negative top margin and an equal top padding
     * from the selector's minimum height, e.g. 48 px gives margin -48 and padding 48. When false,
     * the current margin and padding are written back unchanged.
     */
    public void adjustTaskListContainerHeight(boolean showStatusView) {
        ViewGroup.MarginLayoutParams taskListLayoutParams = (ViewGroup.MarginLayoutParams) taskListContainer.getLayoutParams();
        int marginPx = taskListLayoutParams.topMargin;
        int paddingPx = taskListContainer.getPaddingTop();

        if (showStatusView) {
            Drawable selector = context.getResources().getDrawable(R.drawable.calendar_day_selector);
            int valuePx = selector.getMinimumHeight();
            marginPx = -valuePx;
            paddingPx = valuePx;
        }

        taskListLayoutParams.topMargin = marginPx;
        taskListContainer.setLayoutParams(taskListLayoutParams);

        taskListContainer.setPadding(taskListContainer.getPaddingLeft(), paddingPx, taskListContainer.getPaddingRight(), taskListContainer.getPaddingBottom());
    }

    public void showOrHideExtraViews(boolean showStatusView) {
        taskListAdapter.updateBudgetBarContainerVisibility(showStatusView);

        List<View> taskViews = taskListAdapter.getViews();

        // The budget bar container is updated even in this early return.
        if (dailyTasks == null || taskViews.isEmpty()) {
            // If dailyTasks is not set yet, or if the adapter does not have any items yet, don't change anything but the container visibility.
            return;
        }

        // Both reads come before any change, so the checks below use the old top and bottom items.
        View topView = taskViews.get(0);
        View bottomView = taskViews.get(taskViews.size() - 1);

        boolean showEndOfDayCongratulations = NonTaskViewHelper.shouldSeeEndOfDayCongratulations(context, dailyTasks);
        boolean showEndOfDayUpsell = NonTaskViewHelper.shouldSeeEndOfDayUpsell(context, dailyTasks);
        boolean showDoMore = NonTaskViewHelper.shouldSeeDoMore(dailyTasks);

        boolean isTopViewEndOfDayCongratulations = NonTaskViewHelper.isEndOfDayCongratulationsView(topView);
        boolean isTopViewEndOfDayUpsell = NonTaskViewHelper.isEndOfDayUpsellView(topView);
        boolean isBottomViewDoMoreFragment = NonTaskViewHelper.isDoMoreView(bottomView);

        boolean isTopViewTask = topView instanceof TaskView;
        boolean isBottomViewTask = bottomView instanceof TaskView;

        // Remove the top non-task item if it no longer matches what should be shown.
        if ((!isTopViewTask && showEndOfDayCongratulations && !isTopViewEndOfDayCongratulations) ||
                (!isTopViewTask && showEndOfDayUpsell && !isTopViewEndOfDayUpsell) ||
                (!showEndOfDayCongratulations && !showEndOfDayUpsell && !isTopViewTask)){
            // The top non-task item goes if it is not the wanted one, or if neither end-of-day
            // item is wanted.
            taskListAdapter.remove(0);
        }
        // Add the item to the top if we should see it but we don't.
        if (showEndOfDayCongratulations && !isTopViewEndOfDayCongratulations) {
            View endOfDayCongratulations = NonTaskViewHelper.getNewEndOfDayCongratulationsView(context);
            taskListAdapter.add(endOfDayCongratulations);
        } else if (showEndOfDayUpsell && !isTopViewEndOfDayUpsell) {
            View endOfDayUpsell = NonTaskViewHelper.getNewEndOfDayUpsellView(context);
            taskListAdapter.add(endOfDayUpsell);
        }

        if (showDoMore && !isBottomViewDoMoreFragment) {
            // If a DoMoreFragment should be added and is not already visible
            View doMore = NonTaskViewHelper.getNewDoMoreView(context, dailyTasks);
            taskListAdapter.addLast(doMore);
        } else if (!showDoMore && !isBottomViewTask){
            // If a DoMoreFragment should not be visible but is
            int bottomIndex = taskListAdapter.getItemCount() - 1;
            taskListAdapter.remove(bottomIndex);
        }
    }

    private int getInitalScrollOffset() {
        /**
         * For showing little of what's above the last bar
         */
        double HINT_OF_SCROLLING_POSSIBILITY = 0.03;

        // With two bars or fewer the offset stays 0 and the first layout does not scroll.
        int budgetBarCount = taskListAdapter.getBudgetBarCount();
        int scrollOffset = 0;
        if (budgetBarCount > 2) {
            View thirdLastBarView = taskListAdapter.getBudgetBarView(budgetBarCount - 2);
            // The view at index count-2 is used: with 4 bars, index 2; bottom 600 and height 200
            // give 600 - 6 = 594.
            scrollOffset = thirdLastBarView.getBottom() - (int) (thirdLastBarView.getHeight() * HINT_OF_SCROLLING_POSSIBILITY);
        }

        return scrollOffset;
    }

    /**
     * Called once a daily task update is done, either after new tasks are added or after a points
     * animation ends with no gain.
     */
    public interface AnimationCompleteListener {
        public void onDailyTasksUpdateAnimationFinished();
    }
}
