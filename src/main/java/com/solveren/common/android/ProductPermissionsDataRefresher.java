/*
 * Refreshes product permission data, either synchronously, returning a boolean or throwing
 * CantRefreshProductPermission, or through a call with no result.
 */
package com.solveren.common.android;

public interface ProductPermissionsDataRefresher {
    public boolean refreshProductPermissionDataSynchronously() throws CantRefreshProductPermission;

    public void refreshProductPermissionData();
}
