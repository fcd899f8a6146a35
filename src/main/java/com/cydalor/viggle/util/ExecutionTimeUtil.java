package com.cydalor.viggle.util;

import java.util.Date;

/**
 * ExecutionTimeUtil - Used to help debug method performance.
 */
public class ExecutionTimeUtil {

    public static String TAG = "ExecutionTimeUtil";

    String name;
    Date startDate = new Date();

    /** Constructor
     * @param name name of method to measure.
     */
    public ExecutionTimeUtil( String name ) {
        this.name = name;
    }

    public void endAndDisplayTime() {

        Date endDate = new Date();
        // Measured from construction; each call reports the total time since then, not since a
        // previous call.
        long msDiffExecutionTime = endDate.getTime() - startDate.getTime();

        ViggleLog.d(TAG,  "[" + name +"] = " + msDiffExecutionTime+ " ms");
    }
}
