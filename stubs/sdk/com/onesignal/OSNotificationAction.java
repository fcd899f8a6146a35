/*
 * Stand-in for the OneSignal 3.x push SDK (see OneSignal): what the user did with a notification.
 */
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
}
