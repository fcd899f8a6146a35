/*
 * Stand-in for the OneSignal 3.x push SDK (see OneSignal): the result handed to a
 * NotificationOpenedHandler.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
