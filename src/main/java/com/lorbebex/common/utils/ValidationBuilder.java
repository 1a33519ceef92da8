/*
 * Collects validation failures as messages rather than stopping at the first one, then reports
 * them together. Each requires call checks its arguments, appends its message on failure and
 * returns the builder for chaining. validate must come last and throws IllegalStateException
 * listing every message, one per line, if any were added. The counting checks share
 * requiresValidation, which counts the values that pass a non-null or positive-integer test and
 * compares that count with a minimum.
 */
package com.lorbebex.common.utils;

import com.solveren.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link ValidationBuilder} provides a convenient interface for asserts and runtime checks in the code path.
 * Do not use this outside of object validation, or as argument validation replacement for simple cases.
 */
public class ValidationBuilder {
    /**
     * Grows across calls and is never cleared, so a later validate still sees earlier failures.
     */
    private List<String> errors = new ArrayList<String>();

    private interface Validation<R> {
        boolean isValid(R value);
    }

    private static class NonNull implements Validation<Object> {
        public boolean isValid(Object value) {
            return value != null;
        }
    }

    private static class IsResource implements Validation<Integer> {
        public boolean isValid(Integer value) {
            return (value != null && value > 0);
        }
    }

    public ValidationBuilder requires(String message, Object... values) {
        // The minimum equals the argument count, so every value must be non-null; with no values,
        // zero meets zero and nothing is recorded.
        requiresValidation(message, new NonNull(), values.length, (Object[]) values);
        return this;
    }

    public ValidationBuilder requiresOne(String message, Object... values) {
        // Needs only one non-null value; called with no values it always fails.
        requiresValidation(message, new NonNull(), 1, (Object[]) values);
        return this;
    }

    public ValidationBuilder requiresResources(String message, Integer... resIds) {
        requiresValidation(message, new IsResource(), resIds.length, (Integer[]) resIds);
        return this;
    }

    public ValidationBuilder requiresOneResource(String message, Integer... resIds) {
        requiresValidation(message, new IsResource(), 1, (Integer[]) resIds);
        return this;
    }

    public ValidationBuilder requiresNonEmpty(String message, Collection<?> collection) {
        if (collection == null || collection.isEmpty()) {
            errors.add(message);
        }

        return this;
    }

    public <E> ValidationBuilder requiresType(String message, E value, Class<? extends E> requiredType) {
        // value must not be null: value.getClass() would throw NullPointerException instead of
        // recording the message.
        if (!requiredType.isAssignableFrom(value.getClass())) {
            errors.add(message);
        }

        return this;
    }

    public void validate() {
        if (!errors.isEmpty()) {
            throw new IllegalStateException("Errors found during validation:\n" + StringUtils.join("\n", errors));
        }
    }

    private <E, F extends Validation<E>> void requiresValidation(String message, F validator, int minimumValidValues,
            E... values) {
        int validValues = 0;

        for (E value : values) {
            if (validator.isValid(value)) {
                validValues++;
            }
        }

        if (validValues < minimumValidValues) {
            errors.add(message);
        }
    }
}
