/*
 * Lists the product lines that SourcePackage assigns to each of its app identifiers.
 */
package com.solveren.shared;

public enum Product {
    COACH,
    HEALTH,
    HEALTH_ALLIANZ,
    HEALTH_DEMO
}
