/*
 * Keeps one done flag for each migration (blood glucose, blood pressure and weigh-in) as a boolean
 * in the application's shared preference file. A flag reads false until its setter stores true, so
 * a fresh install or cleared preferences make that migration look not yet run. The class does not
 * link the flags or enforce any call order.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import javax.annotation.Nonnull;

public class MigrationSettings {
    @Nonnull
    private final PreferenceFileHelper helper;

    /**
     * These strings are the names stored on the device; renaming one makes existing installs read
     * false and treat that migration as not done.
     */
    @Nonnull
    private final String BLOOD_GLUCOSE_MIGRATION_DONE_KEY = "PREFERENCES_BLOOD_GLUCOSE_MIGRATION_DONE";
    @Nonnull
    private final String BLOOD_PRESSURE_MIGRATION_DONE_KEY = "PREFERENCES_BLOOD_PRESSURE_MIGRATION_DONE";
    @Nonnull
    private final String WEIGH_IN_MIGRATION_DONE_KEY = "PREFERENCES_WEIGH_IN_MIGRATION_DONE";

    public MigrationSettings(@Nonnull Context applicationContext) {
        // The helper opens the application's main preference file, so these flags live alongside
        // other app settings rather than in a file of their own.
        this.helper = new PreferenceFileHelper(applicationContext, ApplicationPreferences.getApplicationPrefsName());
    }

    public boolean isBloodGlucoseMigrationDone() {
        return helper.getBoolean(BLOOD_GLUCOSE_MIGRATION_DONE_KEY, false);
    }

    public void setBloodGlucoseMigrationDone(boolean isDone) {
        helper.setBoolean(BLOOD_GLUCOSE_MIGRATION_DONE_KEY, isDone);
    }

    public boolean isBloodPressureMigrationDone() {
        return helper.getBoolean(BLOOD_PRESSURE_MIGRATION_DONE_KEY, false);
    }

    public void setBloodPressureMigrationDone(boolean isDone) {
        helper.setBoolean(BLOOD_PRESSURE_MIGRATION_DONE_KEY, isDone);
    }

    public boolean isWeighInMigrationDone() {
        return helper.getBoolean(WEIGH_IN_MIGRATION_DONE_KEY, false);
    }

    public void setWeighInMigrationDone(boolean isDone) {
        helper.setBoolean(WEIGH_IN_MIGRATION_DONE_KEY, isDone);
    }
}
