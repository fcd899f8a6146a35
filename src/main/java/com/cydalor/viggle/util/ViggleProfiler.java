/*
 * Measures the milliseconds between init and report for a string token and logs the elapsed time
 * once.
 */
package com.cydalor.viggle.util;

import java.util.HashMap;

public class ViggleProfiler
{
    private static final String TAG = "ViggleProfiler";
    private static HashMap<String, Long> timeStampMap = new HashMap<String, Long>();

    /**
     * Calling init again with the same token restarts its timer.
     */
    public static void init(String token)
    {
        timeStampMap.put(token, System.currentTimeMillis());
    }

    /**
     * Unknown or already reported tokens are ignored, and removing the entry means each init logs
     * at most once. For example, init at 1000 ms and report at 1250 ms logs 250.
     */
    public static void report(String token)
    {
        Long thenObject = timeStampMap.get(token);

        if (thenObject == null)
        {
            return;
        }

        long then;
        long now;

        now = System.currentTimeMillis();
        if (timeStampMap.get(token) != null)
        {
            then = timeStampMap.get(token);
            ViggleLog.i(TAG, "Time from received to broadcast " + token + " : " + (now - then));
            timeStampMap.remove(token);
        }


    }
}
