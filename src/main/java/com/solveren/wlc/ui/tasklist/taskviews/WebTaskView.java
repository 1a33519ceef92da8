/*
 * Shows a web task exactly like the base row, adding only the narrower task type.
 */
package com.solveren.wlc.ui.tasklist.taskviews;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;

public class WebTaskView extends BaseTaskView<WebTaskDecorator> {
    public WebTaskView(Context context, WebTaskDecorator task) {
        super(context, task);
    }
}
