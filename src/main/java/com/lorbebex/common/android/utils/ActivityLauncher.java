package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the intent that starts a screen, with extras named by the constants of the screen's
 * Extras enums (stored under the constant's name, as ActivityExtras reads them). Only constants
 * of the given enums can be set.
 */
public class ActivityLauncher {
    private final Context context;
    private final Intent intent;
    private final Set<String> allowedKeys = new HashSet<String>();

    private ActivityLauncher(Context context, Intent intent, Enum<?>[]... allowedExtras) {
        this.context = context;
        this.intent = intent;
        for (Enum<?>[] extras : allowedExtras) {
            for (Enum<?> extra : extras) {
                allowedKeys.add(extra.name());
            }
        }
    }

    /**
     * For an intent that only carries extras, e.g. a fragment's arguments.
     */
    public static ActivityLauncher withEmptyIntent(Context context, Enum<?>[]... allowedExtras) {
        return new ActivityLauncher(context, new Intent(), allowedExtras);
    }

    public static ActivityLauncher withActivityClass(Context context, Class<?> activityClass,
                                                     Enum<?>[]... allowedExtras) {
        return new ActivityLauncher(context, new Intent(context, activityClass), allowedExtras);
    }

    /**
     * Adds all extras of the bundle, which may be null.
     */
    public ActivityLauncher withExtras(Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        return this;
    }

    public ActivityLauncher withExtra(Enum<?> key, Object value) {
        if (!allowedKeys.contains(key.name())) {
            throw new IllegalArgumentException("Extra " + key.name() + " is not one of this screen's extras");
        }
        String name = key.name();
        if (value == null) {
            intent.removeExtra(name);
        } else if (value instanceof Integer) {
            intent.putExtra(name, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(name, (Long) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(name, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Extra " + name + " cannot hold a " + value.getClass().getName());
        }
        return this;
    }

    public Intent getCurrentIntent() {
        return intent;
    }

    public void launch() {
        context.startActivity(intent);
    }
}
