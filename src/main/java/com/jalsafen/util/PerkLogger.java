package com.jalsafen.util;

import android.util.Log;

/**
 * Logger of the Perk libraries and the app. A message goes out only when its level is at least the
 * level set with setLogLevel: debug messages at DEGUG, information at INFO, errors at every level.
 */
public class PerkLogger {

    /**
     * Levels in increasing order; level holds the matching android.util.Log priority.
     */
    public enum LogLevel {
        DEGUG(Log.DEBUG), INFO(Log.INFO), ERROR(Log.ERROR);

        public final int level;

        LogLevel(int level) {
            this.level = level;
        }
    }

    private static LogLevel logLevel = LogLevel.ERROR;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    private static boolean enabled(LogLevel level) {
        return level.level >= logLevel.level;
    }

    public static void d(String tag, String msg) {
        if (enabled(LogLevel.DEGUG)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (enabled(LogLevel.DEGUG)) {
            Log.d(tag, msg, throwable);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled(LogLevel.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        if (enabled(LogLevel.INFO)) {
            Log.i(tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled(LogLevel.INFO)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (enabled(LogLevel.INFO)) {
            Log.w(tag, msg, throwable);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable);
    }

    public static void logErrorWithCause(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable);
    }
}
