/*
 * Warns when a weight is below 0.0001 kg, then applies the generic action checks. The weight
 * report is a WARNING, unlike the ERROR reports from ActionValidator.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

public class WeighInActionValidator {
    public static void validate(@Nonnull WeighInAction action,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        // The small threshold also catches tiny positive weights; e.g. 0.00005 is reported, just
        // like 0 or a negative value.
        if (action.getWeightInKg() < 0.0001) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                    "Weight is <= 0.",
                    action);
        }

        ActionValidator.validate(action, validationErrorHandler);
    }
}
