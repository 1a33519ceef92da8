/*
 * Sends migration validation failures to the Crashlytics log, tagged with this class's simple
 * name. The message is the error text, a colon, then the JSON form of the object that failed
 * validation. WARNING maps to Android's WARN level and every other severity to ERROR.
 */
package com.solveren.android.datastore.migration;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

public class AndroidMigrationValidationErrorHandler implements MigrationOperationsGenerator.MigrationValidationErrorHandler {

    @Override
    public void handleError(long userId, @Nullable String accessCode, @Nullable LocalDate localDate, @Nonnull String migratorName, @Nonnull Severity severity,
                            @Nonnull String errorText, @Nullable Object objectFailedValidation) {
        // The user id, access code, date and migrator name are not written into the log text, only
        // the error text and the failing object.
        String logText = String.format("%s: %s", errorText, JsonUtils.toJson(objectFailedValidation));

        if (severity == Severity.WARNING) {
            Crashlytics.log(Log.WARN, com.solveren.android.datastore.migration.AndroidMigrationValidationErrorHandler.class.getSimpleName(), logText);
        } else {
            Crashlytics.log(Log.ERROR, com.solveren.android.datastore.migration.AndroidMigrationValidationErrorHandler.class.getSimpleName(), logText);
        }
    }
}
