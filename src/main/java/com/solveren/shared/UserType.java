/*
 * Enumerates three user categories; no behaviour is attached to them here.
 */
package com.solveren.shared;

public enum UserType {
    HEALTH,
    DASHBOARD,
    COACH_USER
}
