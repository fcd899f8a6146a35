/*
 * Stand-in for the OneSignal 3.x push SDK (see OneSignal): the content of a notification.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String launchURL;
    public JSONObject additionalData;
}
