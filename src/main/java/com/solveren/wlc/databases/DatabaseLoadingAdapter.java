/*
 * Gives empty defaults for the started and failed loading callbacks, so subclasses need only
 * handle database availability.
 */
package com.solveren.wlc.databases;

public abstract class DatabaseLoadingAdapter<R extends PreloadedDatabaseDefinition<R>>
        implements PreloadedDatabaseManager.DatabaseLoadingListener<R> {
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(PreloadedDatabaseFailure reason) {

    }
}
