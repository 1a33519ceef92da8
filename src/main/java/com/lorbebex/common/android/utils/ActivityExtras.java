package com.lorbebex.common.android.utils;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the extras an activity or fragment was started with. Each extra is named by a constant of
 * the screen's Extras enum (stored under the constant's name); only the constants given when the
 * reader is made can be read.
 */
public class ActivityExtras {
    private final Bundle bundle;
    private final Set<String> allowedKeys = new HashSet<String>();

    private ActivityExtras(Bundle bundle, Enum<?>[] allowedExtras) {
        this.bundle = bundle != null ? bundle : new Bundle();
        for (Enum<?> extra : allowedExtras) {
            allowedKeys.add(extra.name());
        }
    }

    public static ActivityExtras getExtras(Bundle bundle, Enum<?>[] allowedExtras) {
        return new ActivityExtras(bundle, allowedExtras);
    }

    public static ActivityExtras getExtras(Intent intent, Enum<?>[] allowedExtras) {
        return new ActivityExtras(intent != null ? intent.getExtras() : null, allowedExtras);
    }

    public int getInt(Enum<?> key, int defaultValue) {
        return bundle.getInt(checkedKey(key), defaultValue);
    }

    public Long getLong(Enum<?> key, Long defaultValue) {
        String name = checkedKey(key);
        return bundle.containsKey(name) ? Long.valueOf(bundle.getLong(name)) : defaultValue;
    }

    public String getString(Enum<?> key, String defaultValue) {
        return bundle.getString(checkedKey(key), defaultValue);
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(Enum<?> key, T defaultValue) {
        Serializable value = bundle.getSerializable(checkedKey(key));
        return value != null ? (T) value : defaultValue;
    }

    private String checkedKey(Enum<?> key) {
        if (!allowedKeys.contains(key.name())) {
            throw new IllegalArgumentException("Extra " + key.name() + " is not one of this screen's extras");
        }
        return key.name();
    }
}
