/*
 * Checks that an action or an assignment carries a complete Source, reporting at ERROR severity
 * with the message chosen by the private validate. The two public methods differ only in the
 * getter they call and in the object passed along with the report.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SourceValidator {
    public static void validateActionSource(@Nonnull Action action,
                                            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        String validationError = validate(action.getSource());
        if (validationError != null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    validationError,
                    action);
        }
    }

    public static void validateAssignmentSource(@Nonnull Assignment assignment,
                                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        String validationError = validate(assignment.getSource());
        if (validationError != null) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    validationError,
                    assignment);
        }
    }

    /**
     * Returns the first failing check in the order null source, null platform, null product, or
     * null when all are set. E.g. a source with neither platform nor product yields only the
     * platform message.
     */
    private static String validate(@Nullable Source source) {
        String errorMessage = null;
        if (source == null) {
            errorMessage = "Source is null.";
        } else if (source.platform == null) {
            errorMessage = "Source platform is null.";
        } else if (source.product == null) {
            errorMessage = "Source product is null.";
        }
        return errorMessage;
    }
}
