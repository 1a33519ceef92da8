/*
 * Turns an implicit service Intent into an explicit one in place. The package manager resolves it
 * with no flags, and the resolved service's package and class name become the intent's component.
 * When nothing resolves, it throws IllegalStateException rather than leaving the intent implicit.
 */
package com.solveren.common.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

public class ServiceCompatUtils {

    /**
     * Resolves the service intent and sets its component so the intent becomes explicit.
     */
    public static void makeIntentExplicit(Context context, Intent service) {
        ResolveInfo results = context.getPackageManager().resolveService(service, 0);
        if (results != null && results.serviceInfo != null) {
            ServiceInfo serviceInfo = results.serviceInfo;
            ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
            service.setComponent(component);
        } else {
            throw new IllegalStateException("No appropriate target found for service intent: " + service);
        }
    }
}
