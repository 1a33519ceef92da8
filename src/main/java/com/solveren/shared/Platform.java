/*
 * Names the two mobile platforms that each SourcePackage constant is tied to.
 */
package com.solveren.shared;

public enum Platform {
    ANDROID,
    IOS
}
