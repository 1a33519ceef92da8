/*
 * Passes an in-memory object through an Intent or Bundle by wrapping it in an ActiveObjectBinder
 * parcelable and unwrapping it with getRealObject on the receiving side. The Intent overloads get
 * the extras bundle through a null-safe helper and hand it to the Bundle overloads.
 */
package com.lorbebex.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;

public class ActiveObjectUtils {

    public static void putActiveObjectExtra(Intent intent, String name, Object activeObject) {
        intent.putExtra(name, (Parcelable) new ActiveObjectBinder(activeObject));
    }

    public static Object getActiveObjectExtra(Intent intent, String name) {
        return getActiveObjectExtra(ActivityDataUtils.nullSafeGetExtrasFromIntent(intent), name);
    }

    public static Object getActiveObjectExtra(Bundle data, String name) {
        ActiveObjectBinder extra = data.getParcelable(name);
        return extra != null ? extra.getRealObject() : null;
    }

    public static boolean isActiveObjectExtraInvalid(Intent intent, String extraName) {
        return isActiveObjectExtraInvalid(ActivityDataUtils.nullSafeGetExtrasFromIntent(intent), extraName);
    }

    public static boolean isActiveObjectExtraInvalid(Bundle data, String extraName) {
        // An extra counts as invalid only when its key is present but unwrapping yields null, so a
        // null bundle or a missing key returns false.
        return data != null && data.containsKey(extraName) && getActiveObjectExtra(data, extraName) == null;
    }
}
