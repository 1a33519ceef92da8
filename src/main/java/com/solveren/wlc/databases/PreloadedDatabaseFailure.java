/*
 * Reasons a preloaded database could not be unpacked or loaded.
 */
package com.solveren.wlc.databases;

/**
 * @see PreloadedDatabaseManager
 */
public enum PreloadedDatabaseFailure {

    NOT_ENOUGH_SPACE,
    DESTINATION_NOT_MOUNTED,
    DATABASE_NOT_FOUND,
    CANNOT_OPEN,
    FATAL_ERROR

}
