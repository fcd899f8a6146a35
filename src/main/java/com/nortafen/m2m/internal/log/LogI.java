/*
 * Category logger that filters each call and sends it through Timber with a "[M2M] " prefix. Each
 * level method checks the enabled flag and the tag's minimum level from Log.tagLogLevel, sets a
 * Timber tag and logs. The constructor makes sure one AndroidLogTimberTree is planted in the
 * Timber forest. e() skips the enabled check, and i() skips both checks for the inmarket.M2M tag.
 */
package com.nortafen.m2m.internal.log;

import java.util.Iterator;

import timber.log.Timber;

public class LogI {

    private boolean enabled = true;

    protected LogI(boolean enableLogMainOverride) {
        // Locking on the class keeps LogI instances built at the same time from both planting a
        // tree.
        synchronized (LogI.class){
            // plant the logcat tree only once
            boolean hasAndroidTree = false;
            Iterator<Timber.Tree> iterator = Timber.forest().iterator();
            while (iterator.hasNext()) {
                // isAssignableFrom also matches subclasses, so a planted subclass of
                // AndroidLogTimberTree counts.
                if (AndroidLogTimberTree.class.isAssignableFrom(iterator.next().getClass())) {
                    hasAndroidTree = true;
                    break;
                }
            }
            if (!hasAndroidTree) {
                Timber.plant(new AndroidLogTimberTree());
            }
        }
        // Nothing else in this class sets enabled, so v, d, w and i for tags other than
        // inmarket.M2M return without logging; only e and the inmarket.M2M i reach Timber.
        enabled = false;
    }



    public boolean isEnabled() {
        return enabled;
    }



    public void v(String tag, String message, Throwable aThrowable) {
        if (!this.isEnabled()
            || !isLoggable(tag, android.util.Log.VERBOSE)) {
            return;
        }

        // Timber applies this tag to the next log call on the same thread, so it must come right
        // before Timber.log.
        Timber.tag(tag);
        Timber.log(android.util.Log.VERBOSE, aThrowable, _mod("VERBOSE", tag, message));
    }



    public void v(String tag, String message) {
        if (!isEnabled() || !isLoggable(tag, android.util.Log.VERBOSE)) {
            return;
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.VERBOSE, _mod("VERBOSE", tag, message));
    }


    public void d(String tag, String message) {
        if (!isEnabled() || !isLoggable(tag, android.util.Log.DEBUG)) {
            return;
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.DEBUG, _mod("DEBUG", tag, message));
    }



    public void e(String tag, String message, Throwable aThrowable) {
        // Error output ignores the enabled flag and checks the tag level only.
        if (!isLoggable(tag, android.util.Log.ERROR)) {
            return;
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.ERROR, aThrowable, _mod("ERROR", tag, message));
    }



    public void e(String tag, String message) {
        if (!isLoggable(tag, android.util.Log.ERROR)) {
            return;
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.ERROR, _mod("ERROR", tag, message));
    }



    public void i(String tag, String message) {

        // the public M2M tag is always logged; other tags only when enabled and loggable
        if (!(tag.equalsIgnoreCase("inmarket.M2M"))) {
            if (!isEnabled() || !isLoggable(tag, android.util.Log.INFO)) {
                return;
            }
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.INFO, _mod("INFO", tag, message));
    }



    public void w(String tag, String message, Throwable aThrowable) {
        if (!isEnabled() || !isLoggable(tag, android.util.Log.WARN)) {
            return;
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.WARN, aThrowable, _mod("WARN", tag, message));
    }



    public void w(String tag, String message) {
        if (!isEnabled() || !isLoggable(tag, android.util.Log.WARN)) {
            return;
        }

        Timber.tag(tag);
        Timber.log(android.util.Log.WARN, _mod("WARN", tag, message));
    }

    /**
     * Tags missing from the map default to VERBOSE; Android levels run VERBOSE 2, DEBUG 3, INFO 4,
     * WARN 5, ERROR 6. Example: a tag mapped to WARN (5) drops DEBUG (3) and passes ERROR (6).
     */
    public static boolean isLoggable(String tag, int level) {
        Integer logFlag = Log.tagLogLevel.get(tag);      // null means not found
        if (null == logFlag) logFlag =
            android.util.Log.VERBOSE;

        return (level >= logFlag);
    }



    /**
     * prefixes the log line output with the SDK marker
     *
     * @param level
     * @param tag
     * @param message
     * @return
     */
    protected static String _mod(String level, String tag, String message) {
        // Only message goes into the text; the tag reaches output through Timber.tag, and level is
        // not added.
        return "[M2M] " + message;
    }


}
