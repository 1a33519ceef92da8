/*
 * Routes exceptions to one process-wide delegate held in a static field. Until
 * setCrashLoggerDelegate is called with a non-null delegate, logException drops them silently.
 */
package com.solveren.common.crashlogging;

public class CrashLogger {

    private static CrashLoggerDelegate DELEGATE;

    public static void setCrashLoggerDelegate(CrashLoggerDelegate delegate) {
        CrashLogger.DELEGATE = delegate;
    }

    public static void logException(Exception ex) {
        if (DELEGATE != null) {
            DELEGATE.logException(ex);
        }
    }

    public interface CrashLoggerDelegate {
        void logException(Throwable t);
    }
}
