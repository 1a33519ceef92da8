/*
 * Warns on implausible blood pressure readings, then applies the generic action checks. Each range
 * report here is a WARNING, and each reading is checked on its own, so one action can get up to
 * three range warnings.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

public class BloodPressureActionValidator {
    public static void validate(@Nonnull BloodPressureAction action,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        // Systolic must be 1 to 260 and diastolic 1 to 199; e.g. 120 over 80 passes, while a
        // systolic of 0 or 261 is reported.
        if (action.getSystolicMmHg() <= 0 || action.getSystolicMmHg() > 260) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                    "systolic is out of boundaries.",
                    action);
        }

        if (action.getDiastolicMmHg() <= 0 || action.getDiastolicMmHg() > 199) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                    "diastolic is out of boundaries",
                    action);
        }

        // Heart rate is optional: a null value is skipped, and a present value must be 40 to 150
        // inclusive.
        if (action.getHeartRate() != null && (action.getHeartRate() < 40 || action.getHeartRate() > 150)) {
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                    "heart rate is out of boundaries",
                    action);
        }

        ActionValidator.validate(action, validationErrorHandler);
    }
}
