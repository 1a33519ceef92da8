/*
 * Wraps a Samsung Health data store connection for the weight data type: it connects, tracks
 * whether weight read and write permissions are granted, asks the user for them, and runs blocking
 * read, insert and delete requests. getInstance creates a manager and calls refresh, which
 * connects and reports through OnConnectionManagerReadyListener on success, failure or disconnect;
 * on success it checks permissions first. requestPermissions recomputes the two permission flags
 * before calling its own listener. The issue*Request methods use healthDataStore, so refresh must
 * have run, and they block their caller while a shared executor awaits the SDK result.
 * releaseResources disconnects.
 */
package com.lorbebex.noom.shealth;

import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.DateUtils;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.threeten.bp.LocalDate;

public class SamsungHealthConnectionManager {
    /**
     * Read and write access to the same weight type; PERMISSIONS holds both, and "partial" in this
     * class means exactly one of the two is granted.
     */
    private static final HealthPermissionManager.PermissionKey WEIGHT_READ_PERMISSION = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.READ);
    private static final HealthPermissionManager.PermissionKey WEIGHT_WRITE_PERMISSION = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.WRITE);
    private static final Set<HealthPermissionManager.PermissionKey> PERMISSIONS = Collections.unmodifiableSet(
            new HashSet<HealthPermissionManager.PermissionKey>(Arrays.asList(WEIGHT_READ_PERMISSION, WEIGHT_WRITE_PERMISSION)));

    /**
     * Static and single-threaded, so awaits from all manager instances run one at a time in the
     * order they were submitted.
     */
    private static final ExecutorService WAIT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Static and shared by all instances. It stays false until some instance connects, goes back
     * to false on a failed connection, and is left unchanged by a disconnect.
     */
    private static boolean isSHealthSupported;
    public static boolean isSHealthSupported() {
        return isSHealthSupported;
    }

    public interface OnConnectionManagerReadyListener {
        void onReady(SamsungHealthConnectionManager connectionManager);
    }
    /**
     * The new instance reaches the caller only through listener.onReady, once the connection
     * attempt succeeds, fails or later disconnects.
     */
    public static void getInstance(Context context, OnConnectionManagerReadyListener listener) {
        new SamsungHealthConnectionManager(context).refresh(listener);
    }
    private Context context;
    private HealthDataStore healthDataStore;

    private boolean isConnected;
    private boolean allPermissionsGranted;
    private boolean partialWeightPermissionsGranted;

    private SamsungHealthConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Each call initializes the service and builds a fresh HealthDataStore before connecting. The
     * same listener can be called several times, for example on connect and again on a later
     * disconnect.
     */
    public void refresh(final OnConnectionManagerReadyListener listener) {
        new HealthDataService().initialize(context);
        healthDataStore = new HealthDataStore(context, new HealthDataStore.ConnectionListener() {
            @Override
            public void onConnected() {
                isConnected = true;
                isSHealthSupported = true;
                // The listener is not called directly here; onConnectedToDataStore first reads the
                // current permission state so that the flags are valid when onReady runs.
                onConnectedToDataStore(listener);
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                isConnected = false;
                isSHealthSupported = false;
                allPermissionsGranted = false;
                partialWeightPermissionsGranted = false;
                listener.onReady(SamsungHealthConnectionManager.this);
            }

            @Override
            public void onDisconnected() {
                // A disconnect clears the connection and permission flags but leaves
                // isSHealthSupported as it was.
                isConnected = false;
                allPermissionsGranted = false;
                partialWeightPermissionsGranted = false;
                listener.onReady(SamsungHealthConnectionManager.this);
            }
        });

        healthDataStore.connectService();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean areAllPermissionsGranted() {
        return allPermissionsGranted;
    }

    public boolean arePartialWeightPermissionsGranted() {
        return partialWeightPermissionsGranted;
    }

    protected interface OnPermissionsUpdatedListener {
        void onPermissionsUpdated(SamsungHealthConnectionManager connectionManager);
    }
    /**
     * Opens the Samsung permission screen for both weight keys. When the user answers, both flags
     * are recomputed from the result map before the listener is called. If the request or the
     * listener registration throws, the exception is only logged to Crashlytics and the listener
     * is not called.
     */
    public void requestPermissions(final OnPermissionsUpdatedListener permissionsUpdatedListener) {
        HealthPermissionManager permissionManager = new HealthPermissionManager(healthDataStore);
        try {
            // Show user permission UI for allowing user to change options
            HealthResultHolder<HealthPermissionManager.PermissionResult> holder = permissionManager.requestPermissions(PERMISSIONS);

            // Set Listener to receive result
            holder.setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(HealthPermissionManager.PermissionResult permissionResult) {
                    allPermissionsGranted = areAllPermissionsGranted(permissionResult.getResultMap());
                    partialWeightPermissionsGranted = arePartialWeightPermissionsGranted(permissionResult.getResultMap());
                    permissionsUpdatedListener.onPermissionsUpdated(SamsungHealthConnectionManager.this);
                }
            });
        }
        catch(Exception exception){
            Crashlytics.logException(exception);
        }
    }

    private void onConnectedToDataStore(OnConnectionManagerReadyListener listener) {
        HealthPermissionManager permissionManager = new HealthPermissionManager(healthDataStore);

        // The permission check is synchronous, so the flags are set before onReady is called
        // below.
        Map<HealthPermissionManager.PermissionKey, Boolean> permissionGranted = permissionManager.isPermissionAcquired(PERMISSIONS);
        allPermissionsGranted = areAllPermissionsGranted(permissionGranted);
        partialWeightPermissionsGranted = arePartialWeightPermissionsGranted(permissionGranted);
        listener.onReady(SamsungHealthConnectionManager.this);
    }

    /**
     * A key counts as granted only if it is present and maps to true; a missing key counts as
     * denied.
     */
    private boolean areAllPermissionsGranted(Map<HealthPermissionManager.PermissionKey, Boolean> permissionGranted) {
        for (HealthPermissionManager.PermissionKey permissionKey: PERMISSIONS) {
            if (!permissionGranted.containsKey(permissionKey) || !permissionGranted.get(permissionKey)) {
                return false;
            }
        }
        return true;
    }

    private boolean arePartialWeightPermissionsGranted(Map<HealthPermissionManager.PermissionKey, Boolean> permissionGranted) {
        boolean readIsGranted = permissionGranted.containsKey(WEIGHT_READ_PERMISSION) && permissionGranted.get(WEIGHT_READ_PERMISSION);
        boolean writeIsGranted = permissionGranted.containsKey(WEIGHT_WRITE_PERMISSION) && permissionGranted.get(WEIGHT_WRITE_PERMISSION);
        // Exclusive or: read granted with write denied gives true, and so does the reverse; both
        // granted or both denied gives false.
        boolean partialWeightPermissionGranted = (readIsGranted && !writeIsGranted) || (!readIsGranted && writeIsGranted);
        return partialWeightPermissionGranted;
    }

    public void releaseResources() {
        // Disconnects only if the last callback reported a connection. After a failure or
        // disconnect, or if refresh never ran, it does nothing.
        if (isConnected && healthDataStore != null) {
            healthDataStore.disconnectService();
        }
    }

    /**
     * Blocks until the SDK returns records of dataType timed after the milliseconds that DateUtils
     * derives from startDate. It returns the result cursor on a successful status, which the
     * caller must close, and null on any other status.
     */
    public Cursor issueReadRequest(String dataType, LocalDate startDate){
        HealthDataResolver resolver = new HealthDataResolver(healthDataStore, null);

        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setTimeAfter(DateUtils.getTimeInMillisFromLocalDate(startDate))
                .setDataType(dataType)
                .build();

        HealthDataResolver.ReadResult result = waitForRequestToComplete(resolver.read(request));
        if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
            return result.getResultCursor();
        } else {
            return null;
        }
    }

    public boolean issueInsertRequest(String dataType, HealthData healthData){
        HealthDataResolver resolver = new HealthDataResolver(healthDataStore, null);

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType(dataType)
                .build();

        // The record is stamped with the UUID the SDK reports for this phone's own device before
        // it is added to the request.
        HealthDeviceManager healthDeviceMgr = new HealthDeviceManager(healthDataStore);
        HealthDevice localDevice = healthDeviceMgr.getLocalDevice();
        String localDeviceUUID = localDevice.getUuid();
        healthData.setSourceDevice(localDeviceUUID);

        request.addHealthData(healthData);
        HealthResultHolder.BaseResult result = waitForRequestToComplete(resolver.insert(request));
        // True only when the insert finishes with a successful status.
        return result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL;
    }

    public boolean issueDeleteRequest(String dataType, String dataTypeUuidField, String uuidValue){
        HealthDataResolver resolver = new HealthDataResolver(healthDataStore, null);

        // Targets every record of dataType whose dataTypeUuidField equals uuidValue; the method
        // returns true only on a successful status.
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq(dataTypeUuidField, uuidValue);
        HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder()
                .setDataType(dataType)
                .setFilter(filter)
                .build();

        HealthResultHolder.BaseResult result = waitForRequestToComplete(resolver.delete(request));
        return result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL;
    }

    /**
     * Submits await() to the shared executor and then blocks on get(), so the caller waits just as
     * if it had awaited directly. A failure inside await, or an interrupt, is rethrown wrapped in
     * a RuntimeException.
     */
    private <E extends HealthResultHolder.BaseResult> E waitForRequestToComplete(final HealthResultHolder<E> request) {
        Callable<E> waitForRequest = new Callable<E>() {
            @Override
            public E call() throws Exception {
                return request.await();
            }
        };

        Future<E> waitTask = WAIT_EXECUTOR.submit(waitForRequest);
        E result;
        try {
            result = waitTask.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
