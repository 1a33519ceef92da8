/*
 * Extends a TaskTypeSorter fixed to WEB, so a decorator must also carry the configured
 * WebTaskContentType.
 */
package com.solveren.android.tasks.sort.sorter;

import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;

import javax.annotation.Nonnull;

/**
 * Handles sorting web tasks.
 */
public class WebTaskSorter extends TaskTypeSorter {
    @Nonnull
    private WebTaskContentType contentType;

    public WebTaskSorter(@Nonnull WebTaskContentType contentType, int sortOrder) {
        super(Task.TaskType.WEB, sortOrder);
        this.contentType = contentType;
    }

    @Override
    public boolean applies(@Nonnull TaskDecorator taskDecorator) {
        // The cast to WebTaskDecorator runs only after the base check passed, since && stops on a
        // non-WEB type.
        return super.applies(taskDecorator) && ((WebTaskDecorator)taskDecorator).getContentType() == contentType;
    }
}
