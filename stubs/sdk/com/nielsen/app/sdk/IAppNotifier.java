/*
 * Stand-in for the Nielsen App SDK, which no package registry serves.
 */
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
