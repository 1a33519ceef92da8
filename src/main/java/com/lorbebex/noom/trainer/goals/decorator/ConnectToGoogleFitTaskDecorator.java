/*
 * Offers a standing task to connect Google Fit that is not built from stored task data, since the
 * decorator serves a shared static task instance instead of wrapping one passed in. Both isDone
 * and computeScore read the same settings flag for whether the user has interacted with the Google
 * Fit setup, so the score is exactly 1 when done and 0 otherwise. The action always opens the
 * connect screen, and the title and message are fixed strings.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.lorbebex.noom.google.fit.ConnectToGoogleFitActivity;
import com.lorbebex.noom.google.fit.GoogleFitConnectSettings;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.resources.R;

import java.util.UUID;

public class ConnectToGoogleFitTaskDecorator extends TaskDecorator {

    public static final Task CONNECT_TO_GOOGLE_FIT_TASK = new ConnectToGoogleFitTask();

    protected final GoogleFitConnectSettings googleFitConnectSettings;

    public ConnectToGoogleFitTaskDecorator(Context appContext) {
        super(appContext);
        googleFitConnectSettings = new GoogleFitConnectSettings(appContext);
    }

    @Override
    protected Task getTask() {
        return CONNECT_TO_GOOGLE_FIT_TASK;
    }

    @Override
    public Intent getActionIntent() {
        return new Intent(appContext, ConnectToGoogleFitActivity.class);
    }

    @Override
    public int getIconResId() {
        return isDone() ? R.drawable.task_icon_connect_googlefit_done : R.drawable.task_icon_connect_googlefit;
    }

    @Override
    public String getTrainerMessage() {
        return appContext.getString(R.string.google_fit_connect_to_feedback);
    }

    @Override
    public String getTitle() {
        return appContext.getString(R.string.google_fit_connect_to_title);
    }

    @Override
    public float computeScore() {
        return googleFitConnectSettings.hasUserInteractedWithGoogleFitSetup() ? 1f : 0f;
    }

    @Override
    public boolean isDone() {
        return googleFitConnectSettings.hasUserInteractedWithGoogleFitSetup();
    }

    public static class ConnectToGoogleFitTask extends Task {

        /**
         * Random per instance, so the single static task keeps one UUID while the class stays
         * loaded but gets a new one whenever the class is loaded again.
         */
        private final UUID constantUuid = UUID.randomUUID();

        @Override
        public TaskType getType() {
            return TaskType.CONNECT_TO_GOOGLE_FIT;
        }

        @Override
        public int getMaxNoomPoints() {
            return 1;
        }

        @Override
        public UUID getUuid() {
            return constantUuid;
        }
    }
}
