/*
 * Stand-in for the Crashlytics kit of Fabric, which no package registry serves: crash reporting is
 * a remote service, so nothing is sent.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
