/*
 * Stand-in for the Krux data SDK, which no package registry serves: the listener for the audience
 * segments of this user, as a comma-separated id list.
 */
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segmentIds);
}
