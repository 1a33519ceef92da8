/*
 * Keeps the task under its concrete decorator type, so subclasses can call type-specific methods
 * without casting. isDone and getTask are answered straight from that task.
 */
package com.solveren.wlc.ui.tasklist.taskviews;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

public abstract class TypedTaskView<T extends TaskDecorator> extends TaskView {
    protected T task;

    public TypedTaskView(Context context, T task) {
        super(context);
        this.task = task;
    }

    @Override
    public T getTask() {
        return task;
    }

    @Override
    public boolean isDone() {
        return task.isDone();
    }
}
