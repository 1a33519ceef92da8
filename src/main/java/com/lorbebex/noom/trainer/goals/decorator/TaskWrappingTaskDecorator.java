package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.Task;

/**
 * Defines a generic decorator wrapper to avoid having to re-implement Tasks.
 */
public abstract class TaskWrappingTaskDecorator<T extends Task> extends TaskDecorator{

    protected T task;

    public TaskWrappingTaskDecorator(T task, Context c){
        super(c);
        this.task = task;
    }

    /**
     * Narrows the return type to T, so subclasses call their task's own methods without casting.
     */
    @Override
    protected T getTask() {
        return task;
    }
}
