/*
 * Static logging front end: the v, d, e, i and w helpers forward to the shared LogI instance M. It
 * also holds the tag-to-minimum-level map that LogI.isLoggable consults. It also declares the
 * category loggers M, NETWORK, BT, GEO and PUB_INFO, which other classes use directly, such as
 * Log.GEO.
 */
package com.nortafen.m2m.internal.log;

import com.nortafen.m2m.internal.network.OkNetworkTask;

import java.util.HashMap;

public class Log {

    //  used to configure log levels based on Log TAG:  by default, will allow values even if not in this list
    public static final HashMap<String,Integer> tagLogLevel = new HashMap<String,Integer>() {{

        /*  primary loggers  */
        put("inmarket.BLESTATE", android.util.Log.VERBOSE);
        // Every entry here is VERBOSE, the same as the default for tags not listed, so isLoggable
        // currently passes every level for every tag.
        put("inmarket.M2M", android.util.Log.VERBOSE);
        put("SOWRITEST", android.util.Log.VERBOSE);
        put("M2M-Network", android.util.Log.VERBOSE);
        // Key built the same way as the classes' LOG_TAG values, "inmarket." plus the simple class
        // name.
        put("inmarket." + OkNetworkTask.class.getSimpleName(), android.util.Log.VERBOSE);
        put("inmarket.MONITORING", android.util.Log.VERBOSE);
        put("inmarket.RANGING", android.util.Log.VERBOSE);
        put("inmarket.FERALBEACON", android.util.Log.VERBOSE);
    }};

    /**
     * Tags of log lines for device entries. Nothing in the m2m SDK reads or writes it.
     */
    public static final HashMap<String,Boolean> deviceEntryLogTags = new HashMap<String,Boolean>();

    private static boolean skipPendingLogEntries = true;
    private static StringBuilder pendingLogEntries = new StringBuilder();
    private static long pendingLogEntriesSize = 32768;

    /**
     * Building each LogI plants the logcat tree only when none exists, so these five leave exactly
     * one AndroidLogTimberTree.
     */
    public static final LogI M = new LogI(false);
    public static final LogI NETWORK = new LogI(false);
    public static final LogI BT = new LogI(false);
    public static final LogI GEO = new LogI(false);
    public static final LogI PUB_INFO = new LogI(true);



    /**
     * Every static helper goes through M, so M's enabled flag and the tag map decide what is
     * output.
     */
    public static void v(String tag, String message, Throwable aThrowable) {
        M.v(tag, message, aThrowable);
    }


    public static void v(String tag, String message) {
        M.v(tag, message);
    }


    public static void d(String tag, String message) {
        M.d(tag, message);
    }


    public static void e(String tag, String message, Throwable aThrowable) {
        M.e(tag, message, aThrowable);
    }


    public static void e(String tag, String message) {
        M.e(tag, message);
    }


    public static void i(String tag, String message) {
        M.i(tag, message);
    }



    public static void w(String tag, String message, Throwable aThrowable) {
        M.w(tag, message, aThrowable);
    }



    public static void w(String tag, String message) {
        M.w(tag, message);
    }




}
