/*
 * Checked exception for a failed synchronous product-permission refresh, optionally carrying the
 * underlying exception as its cause.
 */
package com.solveren.common.android;

public class CantRefreshProductPermission extends Exception {
    public CantRefreshProductPermission() {}

    public CantRefreshProductPermission(Exception e) {
        initCause(e);
    }
}
