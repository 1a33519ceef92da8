/*
 * Warns when a blood glucose reading is outside 20 to 600 mg/dL inclusive, then applies the
 * generic action checks. The range report is a WARNING, unlike the ERROR reports from
 * ActionValidator.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

public class BloodGlucoseActionValidator {
    public static void validate(@Nonnull BloodGlucoseAction action,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        if (action.getGlucoseMgDl() < 20 || action.getGlucoseMgDl() > 600) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                    "Glucose level is out of boundaries.",
                    action);
        }

        ActionValidator.validate(action, validationErrorHandler);
    }
}
