// Stand-in for the Samsung Health data SDK's HealthPermissionManager (a device SDK, absent here):
// permission keys are real values; asking for or checking permissions needs a connected store, which
// this device never has.
package com.samsung.android.sdk.healthdata;

import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

    public enum PermissionType {
        READ,
        WRITE
    }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PermissionKey)) {
                return false;
            }
            PermissionKey other = (PermissionKey) o;
            return dataType.equals(other.dataType) && permissionType == other.permissionType;
        }

        @Override
        public int hashCode() {
            return 31 * dataType.hashCode() + permissionType.hashCode();
        }
    }

    public static class PermissionResult extends HealthResultHolder.BaseResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(int status, Map<PermissionKey, Boolean> resultMap) {
            super(status);
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }

    private final HealthDataStore store;

    public HealthPermissionManager(HealthDataStore store) {
        this.store = store;
    }

    /**
     * Both permission calls throw IllegalStateException on every call in this stub, because its
     * store never connects, whereas in the SDK a connected store yields a pending result holder or
     * a map of granted keys.
     */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> permissions) {
        HealthDataStore.checkConnected(store);
        return null;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> permissions) {
        HealthDataStore.checkConnected(store);
        return null;
    }
}
