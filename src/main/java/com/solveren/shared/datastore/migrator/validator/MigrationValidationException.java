/*
 * Unchecked failure for migration validation; it extends Error, so handlers that catch Exception
 * do not intercept it.
 */
package com.solveren.shared.datastore.migrator.validator;

public class MigrationValidationException extends Error {
    public MigrationValidationException(String message) {
        super(message);
    }
}
