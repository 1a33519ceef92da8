/*
 * Checks the whole set of migration operations for one run against two fixed cutoff dates compared
 * with today, reporting only WARNINGs. Before the first cutoff, a run with no CREATE operation
 * among its actions and assignments is reported. After the second cutoff, a run with no operations
 * of any type is reported. On a day between the two cutoffs neither check applies.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.migrator.MigrationOperations;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class MigrationOperationsValidator {
    /**
     * Both comparisons against these cutoffs are strict, so on a cutoff day itself the related
     * check is skipped.
     */
    private static LocalDate SHADOW_TABLE_CREATION_DATE = LocalDate.of(2015, 11, 1);
    private static LocalDate WEIGH_IN_MIGRATION_LAUNCH_DATE = LocalDate.of(2015, 12, 27);

    public static void validate(@Nonnull MigrationOperations operations,
                                @Nonnull LocalDate today,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {
        // Before the shadow table creation date, warn when nothing is created.
        if (today.isBefore(SHADOW_TABLE_CREATION_DATE)) {
            // Counts CREATE operations across both lists; operations of any other type are
            // ignored, so a run made only of other types still warns.
            int createOperations = 0;
            for(MigrationOperations.Operation operation : operations.actions) {
                if (operation.type == MigrationOperations.OperationType.CREATE) {
                    ++createOperations;
                }
            }

            for(MigrationOperations.Operation operation : operations.assignments) {
                if (operation.type == MigrationOperations.OperationType.CREATE) {
                    ++createOperations;
                }
            }

            if (createOperations == 0) {
                validationErrorHandler.handleError(
                        MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                        "There are no create operations.",
                        operations);
            }
        }

        // After the weigh-in migration launch date, warn when there are no operations at all.
        if (today.isAfter(WEIGH_IN_MIGRATION_LAUNCH_DATE) &&
                (operations.actions.size() + operations.assignments.size() == 0)) {
            // Reached only when both lists are empty, since a list size is never negative.
            validationErrorHandler.handleError(
                    MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                    "There are no create or delete operations.",
                    operations);
        }
    }
}
