/*
 * Timber tree that sends each log call to android.util.Log at the same priority, passing the tag,
 * message and throwable through unchanged.
 */
package com.nortafen.m2m.internal.log;

import timber.log.Timber;

public class AndroidLogTimberTree extends Timber.Tree
{
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Priorities other than these five, such as ASSERT, are dropped without output.
        switch (priority) {
            case android.util.Log.VERBOSE:
                android.util.Log.v(tag, message, t);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message, t);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, message, t);
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, message, t);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message, t);
                break;
        }
    }
}
