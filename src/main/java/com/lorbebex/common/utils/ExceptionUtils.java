package com.lorbebex.common.utils;

public class ExceptionUtils {
    /**
     * This methods checks if the object is an instance of a class or if that class appears as any cause
     * of the object.
     * 
     * @param expectedClass the class we are looking for
     * @param o the object being analyzed
     * @return true if it is the expected class or if it has an expected class in it's cause, false otherwise.
     */
    public static boolean isCause(Class<? extends Throwable> expectedClass, Throwable o) {
        // Walks the cause chain until it reaches a null cause. A null object never matches,
        // because isInstance(null) is false.
        return expectedClass.isInstance(o) ||  (o != null && isCause(expectedClass, o.getCause()));
    }

}
