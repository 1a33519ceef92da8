/*
 * Converts between enum constants and their names without exceptions: a null or unknown name gives
 * null, and safeName maps null back to null.
 */
package com.lorbebex.common.utils;

public class EnumUtils {
    public static <T extends Enum<T>> T safeValueOf(Class<T> enumType, String string) {
        T enumValue = null;

        if (string != null) {
            try {
                enumValue = Enum.valueOf(enumType, string);
            } catch (IllegalArgumentException e) {
                // Leave enumValue set to null.
            }
        }

        return enumValue;
    }

    public static <T extends Enum<T>> String safeName(T enumValue) {
        return enumValue == null ? null : enumValue.name();
    }
}
