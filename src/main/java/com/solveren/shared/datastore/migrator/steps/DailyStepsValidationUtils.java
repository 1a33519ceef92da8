/*
 * Adds step-specific range checks on top of the generic ActionValidator and AssignmentValidator
 * checks, reporting each problem at ERROR severity. Both overloads run their own check first and
 * the generic checks after it, so one object can produce several reports.
 */
package com.solveren.shared.datastore.migrator.steps;

import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.validator.ActionValidator;
import com.solveren.shared.datastore.migrator.validator.AssignmentValidator;

import javax.annotation.Nonnull;

public class DailyStepsValidationUtils {
    public static void validate(@Nonnull DailyStepAction action,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        // Zero steps passes; only a negative count is reported.
        if (action.getSteps() < 0) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Action has negative steps.",
                    action);
        }

        ActionValidator.validate(action, validationErrorHandler);
    }

    public static void validate(@Nonnull DailyStepAssignment assignment,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        // Accepted targets are 1 to 50000 inclusive; e.g. 50000 passes, while 0 and 50001 are both
        // reported.
        if (assignment.getTargetSteps() <= 0 || assignment.getTargetSteps() > 50000) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment has an invalid step target.",
                    assignment);
        }

        AssignmentValidator.validate(assignment, validationErrorHandler);
    }
}
