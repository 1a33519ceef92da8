/*
 * Runs the checks every assignment must pass: non-null uuid, start date, end date, insert time and
 * update time, followed by the source checks. Each failure is reported on its own at ERROR
 * severity in that order.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

public class AssignmentValidator {
    public static void validate(@Nonnull Assignment assignment,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        // Checks do not stop at the first failure. With a handler that returns normally, an
        // assignment missing every field yields five field reports plus one source report.
        if (assignment.getUuid() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment uuid is null.",
                    assignment);
        }

        if (assignment.getStartDate() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment start date is null.",
                    assignment);
        }

        if (assignment.getEndDate() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment end date is null.",
                    assignment);
        }

        if (assignment.getTimeInserted() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment timeInserted is null.",
                    assignment);
        }

        if (assignment.getTimeUpdated() == null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment timeUpdated is null.",
                    assignment);
        }

        // SourceValidator reports at most one problem, the first of null source, null platform and
        // null product.
        SourceValidator.validateAssignmentSource(assignment, validationErrorHandler);
    }
}
