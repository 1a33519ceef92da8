/*
 * Runs the checks every action must pass: non-null uuid, date, insert time and update time,
 * followed by the source checks in SourceValidator. Each failure is reported on its own at ERROR
 * severity in this order, so an action missing several fields yields several reports.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

public class ActionValidator {
    public static void validate(@Nonnull Action action,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        if (action.getUuid() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Action uuid is null.",
                    action);
        }

        if (action.getDate() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Action date is null.",
                    action);
        }

        if (action.getTimeInserted() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Action timeInserted is null.",
                    action);
        }

        if (action.getTimeUpdated() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Action timeUpdated is null.",
                    action);
        }

        // Runs after the field checks, so any source report comes last and holds at most one
        // source problem.
        SourceValidator.validateActionSource(action, validationErrorHandler);
    }
}
