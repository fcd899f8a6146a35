/*
 * Turns an engagement's page URL into a notification whose tap opens M2MWebViewActivity on that
 * URL. The icon and channel come from M2MSvcConfig, and the optional sound comes from soundResId.
 */
package com.nortafen.m2m.internal.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

/**
 * Shows engagements to the user as notifications that open the engagement page.
 */
public final class UiUtil {

    /** Raw resource of the notification sound; 0 keeps the default sound. */
    public static int soundResId = 0;

    /**
     * Every engagement is posted under this one ID, so a new notification replaces the one still
     * shown.
     */
    private static final int ENGAGEMENT_NOTIFICATION_ID = 0x4d324d;

    private UiUtil() {
    }

    /**
     * Posts a notification for the engagement; nothing is shown when it has no page.
     */
    public static void showEngagementNotification(Context context, DecisionData decisionData) {
        String url = decisionData.getInterstitialActionHandler();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        M2MSvcConfig config = M2MSvcConfig.instance(appContext);

        Intent intent = new Intent(appContext, M2MWebViewActivity.class);
        intent.putExtra(M2MWebViewActivity.EXTRA_URL, url);
        // The application context is not an activity, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists only from API 23. With request code 0 and UPDATE_CURRENT, a later
        // call reuses the same PendingIntent and replaces its URL extra.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flags);

        // A drawable id of 0 in the config falls back to the app's own launcher icon.
        int icon = config.getNotificationDrawableId() != 0
                ? config.getNotificationDrawableId() : appContext.getApplicationInfo().icon;
        String channelId = config.getNotificationChannelId();
        // A null channel id is passed on as an empty string.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext,
                channelId != null ? channelId : "")
                .setSmallIcon(icon)
                .setContentTitle(decisionData.getTitle())
                .setContentText(decisionData.getMessage())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (soundResId != 0) {
            // Points at the raw resource through an android.resource URI built from the package
            // name and the numeric resource id.
            builder.setSound(Uri.parse("android.resource://" + appContext.getPackageName() + "/" + soundResId));
        }

        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(ENGAGEMENT_NOTIFICATION_ID, builder.build());
        }
    }
}
