/*
 * Stand-in for the Fyber SDK, which no package registry serves. When logging is on, each line goes to
 * android.util.Log and to the registered listeners.
 */
package com.fyber.utils;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FyberLogger {

    public enum Level { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    private static final List<LoggerListener> sListeners = new CopyOnWriteArrayList<>();
    private static boolean sEnabled;

    public static void addLoggerListener(LoggerListener listener) {
        sListeners.add(listener);
    }

    public static void enableLogging(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String message) {
        log(Level.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Level.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Level.WARNING, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Level.ERROR, tag, message, null);
    }

    private static void log(Level level, String tag, String message, Exception exception) {
        if (!sEnabled) {
            return;
        }
        Log.println(level == Level.ERROR ? Log.ERROR : level == Level.WARNING ? Log.WARN
                : level == Level.INFO ? Log.INFO : level == Level.DEBUG ? Log.DEBUG : Log.VERBOSE, tag, message);
        for (LoggerListener listener : sListeners) {
            listener.log(level, tag, message, exception);
        }
    }
}
