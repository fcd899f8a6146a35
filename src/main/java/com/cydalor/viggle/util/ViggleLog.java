package com.cydalor.viggle.util;

import android.util.Log;

/**
 * Wrapper over android.util.Log that prefixes every tag with "VIGGLE-". Every method except w with
 * a Throwable is gated by DEBUG_ENABLED, so errors and warnings are also silent in PROD builds.
 */
public class ViggleLog {

    /**
     * Public mutable flags that are read on every call, so a change takes effect from the next log
     * statement.
     */
    public static Boolean DEBUG_ENABLED = true;
    public static Boolean WARN_ENABLED  = true;
    /**
     * Turns on the Apache HTTP client's wire and header logging for the older API calls.
     */
    public static Boolean WIRE_ENABLED  = false;

    static {
        // Runs once at class load, so DEBUG_ENABLED is false from the first log call in PROD.
        // WARN_ENABLED stays true.
        if (Constants.BuildMode.PROD == Constants.BUILD_MODE) {
            DEBUG_ENABLED = false;
        }
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        if (DEBUG_ENABLED) {
            tag = "VIGGLE-" + tag;
            // Long messages are split into 4000-character chunks. For example, 9000 characters go
            // out as 4000, 4000 and 1000. msg must not be null while debug logging is on, since
            // length() is called.
            int maxLogSize = 4000;
            if (msg.length() > maxLogSize) {
                Log.d(tag, msg.substring(0, maxLogSize));
                d(tag.substring("VIGGLE-".length()), msg.substring(maxLogSize));
            } else {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        if (DEBUG_ENABLED) {
            tag = "VIGGLE-" + tag;
            Log.e(tag, msg);
        }
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message  and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param th An exception to log
     */
    public static void e(String tag, String msg, Throwable th) {
        if (DEBUG_ENABLED) {
            tag = "VIGGLE-" + tag;
            Log.e(tag, msg, th);
        }
    }

    /**
     * Prints Information.
     *
     * @param tag Key.
     * @param msg Value.
     */
    public static void i(String tag, String msg) {
        if (DEBUG_ENABLED) {
            tag = "VIGGLE-" + tag;
            int maxLogSize = 4000;
            if (msg.length() > maxLogSize) {
                Log.i(tag, msg.substring(0, maxLogSize));
                i(tag.substring("VIGGLE-".length()), msg.substring(maxLogSize));
            } else {
                Log.i(tag, msg);
            }
        }
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        if (DEBUG_ENABLED) {
            tag = "VIGGLE-" + tag;
            Log.v(tag, msg);
        }
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (DEBUG_ENABLED) {
            tag = "VIGGLE-" + tag;
            Log.w(tag, msg);
        }
    }

    /**
     * Send a {@link android.util.Log#WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        // Only this method checks WARN_ENABLED instead of DEBUG_ENABLED, so warnings with a
        // Throwable still log in PROD.
        tag = "VIGGLE-" + tag;
        if (WARN_ENABLED) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Logs error message.
     *
     * @param tag Key.
     * @param msg Value.
     */
    public static void logError(String tag, String msg) {
        tag = "VIGGLE-" + tag;
        if (DEBUG_ENABLED) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs error message along with throwable.
     *
     * @param tag       Key.
     * @param msg       Value.
     * @param throwable Throwable object.
     */
    public static void logErrorWithCause(String tag, String msg, Throwable throwable) {
        tag = "VIGGLE-" + tag;
        if (DEBUG_ENABLED) {
            Log.e(tag, msg, throwable);
        }
    }
}
