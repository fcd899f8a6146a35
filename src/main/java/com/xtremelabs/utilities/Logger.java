package com.xtremelabs.utilities;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logging for the xtremelabs utilities. Messages with arguments are built with
 * String.format; a message whose format does not fit its arguments is logged as written, followed
 * by the arguments.
 */
public final class Logger {
    private static final String TAG = "XtremeLabs";

    private Logger() {
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(message);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    public static void v(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    /**
     * Debug output of the cache's state dumps.
     */
    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * Logs a caught exception or error with its stack trace.
     */
    public static void ex(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void ex(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
