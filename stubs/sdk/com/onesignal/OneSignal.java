/*
 * Stand-in for the OneSignal 3.x push SDK, which no package registry serves. It keeps the opened
 * handler and the user tags the app gives it on this device and receives no push notifications, so
 * no notification is ever opened.
 */
package com.onesignal;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    public enum LOG_LEVEL {
        NONE,
        FATAL,
        ERROR,
        WARN,
        INFO,
        DEBUG,
        VERBOSE
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public void init() {
            sOpenedHandler = openedHandler;
        }
    }

    private static final JSONObject sTags = new JSONObject();
    private static NotificationOpenedHandler sOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
    }

    public static void sendTag(String key, String value) {
        synchronized (sTags) {
            try {
                sTags.put(key, value);
            } catch (JSONException e) {
                // A null key is not stored.
            }
        }
    }

    public static void sendTags(JSONObject keyValues) {
        if (keyValues == null) {
            return;
        }
        synchronized (sTags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    sTags.put(key, String.valueOf(keyValues.get(key)));
                } catch (JSONException e) {
                    // Skipped.
                }
            }
        }
    }

    public static void deleteTag(String key) {
        synchronized (sTags) {
            sTags.remove(key);
        }
    }

    /**
     * Hands a copy of the tags kept on this device to the handler, or null when none were sent.
     */
    public static void getTags(GetTagsHandler handler) {
        if (handler == null) {
            return;
        }
        JSONObject copy = null;
        synchronized (sTags) {
            if (sTags.length() > 0) {
                try {
                    copy = new JSONObject(sTags.toString());
                } catch (JSONException e) {
                    copy = null;
                }
            }
        }
        handler.tagsAvailable(copy);
    }
}
