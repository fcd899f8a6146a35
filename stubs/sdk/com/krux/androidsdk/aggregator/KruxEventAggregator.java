/*
 * Stand-in for the Krux data SDK, which no package registry serves. It reports no page views and
 * tells the segments listener that the user is in no segment.
 */
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

public class KruxEventAggregator {

    public static void initialize(Context context, String publisherId, KruxSegments segmentsListener, boolean debug) {
        if (segmentsListener != null) {
            segmentsListener.getSegments("");
        }
    }

    public static void trackPageView(String pageUrl, Bundle pageAttributes, Bundle userAttributes) {
    }
}
