/*
 * Receives push-messaging broadcasts and routes them by action. A registration broadcast stores
 * the id with a "GCM:" prefix, marks it as not yet synced and schedules a register-device request
 * that carries it as device_token. A receive broadcast parses the JSON "payload" extra. Only when
 * that payload names received points does it post a status-bar notification and rebroadcast the
 * payload inside the app. onReceive saves its context in a field first, because sendBroadcast
 * reads that field later in the same call chain.
 */
package com.cydalor.viggle.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalor.viggle.R;
import com.cydalor.viggle.SplashScreenActivity;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.model.PointsNotificationPayload;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class C2DMReceiver extends BroadcastReceiver {

    // ****** Logging ******
    public static String TAG = "C2DMReceiver";
    private static int NOTIFICATION_IDENTIFIER = 18274672;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Save the context
        this.context = context;
        String action = intent.getAction();
        // The two checks are separate ifs on exact action strings. StringUtils.equals treats a
        // null action as matching neither, so such an intent is ignored.
        if (StringUtils.equals("com.google.android.c2dm.intent.REGISTRATION", action)) {
            handleRegistration(intent);
        }
        if (StringUtils.equals("com.google.android.c2dm.intent.RECEIVE", action)) {
            handleReceive(intent);
        }
    }

    // Handle the registration_id from the c2dm server
    private void handleRegistration(Intent intent) {

        String registration = intent.getStringExtra("registration_id");

        // A missing or blank id changes no preference and sends no request.
        if (StringUtils.isNotBlank(registration)) {
            // Example: an id of abc is stored and sent as GCM:abc.
            registration = "GCM:" + registration;
            // Save the registration ID.
            PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.setValue(ViggleApp.getAppContext(), registration);
            // The flag is reset on every new id, so a freshly received id is always recorded as
            // not yet synced with the server.
            PreferencesController.BooleanPreferences.C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER.setValue(ViggleApp.getAppContext(), false);

            ApiRequest apiRequest = new ApiRequest();
            Map<String, String> apiReqParams = apiRequest.getParams();
            apiRequest.setRequestUrl(BootstrapUtil.getRegisterDeviceUrl());

            // Attaching registration token to [ apiRequest ] ApiRequest object
            apiReqParams.put("device_token", registration);

            ApiDownloadManager.scheduleApiRequest(apiRequest, null);
        }
    }

    private void handleReceive(Intent intent) {

        String alertStr = intent.getStringExtra("alert");
        String payloadStr = intent.getStringExtra("payload");

        Set<String> keySet = intent.getExtras().keySet();
        for (String key : keySet) {
        }

        // Logging
        ViggleLog.d(TAG, "C2DMMESSAGE RECEIVE : onReceive() - alertStr   : " + alertStr);
        ViggleLog.d(TAG, "C2DMMESSAGE RECEIVE : onReceive() - payloadStr : " + payloadStr);

        // Parse receiving payload
        PointsNotificationPayload payload;
        try {
            // Gson returns null rather than throwing for a null or empty string, so a missing
            // payload extra reaches the null check below.
            payload = new Gson().fromJson(payloadStr, PointsNotificationPayload.class);
        } catch (JsonParseException e) {
            ViggleLog.d(TAG, "C2DMMESSAGE RECEIVE : payload could not be parsed");
            // Malformed JSON ends handling here, with no notification and no broadcast.
            return;
        }
        if (payload == null) {
            return;
        }
        ViggleLog.d(TAG, "payload.a = " + payload.getAction());
        ViggleLog.d(TAG, "payload.p = " + payload.getPointsReceived());
        ViggleLog.d(TAG, "payload.m = " + payload.getMessage());
        ViggleLog.d(TAG, "payload.s = " + payload.getSubTitleText());
        ViggleLog.d(TAG, "payload.t = " + payload.getModalTitle());

        // CREATING NOTIFICATION
        // NOTE : if points received is empty, that means it is not action for receive points
        if (StringUtils.isNotBlank(payload.getPointsReceived())) {
            // Example: a pointsReceived of "50" notifies and broadcasts, while null, empty or
            // whitespace only logs. The alert extra becomes the notification's ticker and text.
            createNotification(payload, alertStr);
            sendBroadcast(payload);
        }
    }

    private void sendBroadcast(PointsNotificationPayload payload) {
        Intent intent = new Intent("com.cydalor.viggle.intent.action.INTENT_SHOW_REMINDER_MODAL");
        intent.putExtra("payload", payload);
        // Uses the context saved by onReceive, so this must only run after onReceive has set the
        // field.
        context.sendBroadcast(intent);
    }

    /**
     * Builds a notification with a fixed title and the alert as ticker and body. Tapping it opens
     * the splash screen with the payload attached and dismisses the notification.
     */
    private void createNotification(PointsNotificationPayload payload, String notificationTitle) {

        // Getting Notification Manager
        NotificationManager mNotificationManager = (NotificationManager) ViggleApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.nav_checkin_active;                   // icon from resources
        CharSequence tickerText = notificationTitle;                // ticker-text
        long when = System.currentTimeMillis();                     // notification time

        //Notification - Creating & Configuring
        Notification notification = new Notification(icon, tickerText, when);

        CharSequence contentTitle = "Viggle";                                       // message title
        CharSequence contentText = notificationTitle;                               // message text
        Intent notificationIntent = new Intent(ViggleApp.getAppContext(), SplashScreenActivity.class);       // Opens the SplashScreen activity

        notificationIntent.putExtra("payload", payload);

        Random intRan = new Random();
        Integer number = intRan.nextInt();
        // With flags 0, an existing PendingIntent whose request code and intent match is returned
        // unchanged, and extras are not compared, so it would keep its old payload. A random
        // request code gives each notification its own payload.
        PendingIntent contentIntent = PendingIntent.getActivity(ViggleApp.getAppContext(), number, notificationIntent, 0);

        // Set latest info to notification
        notification.setLatestEventInfo(ViggleApp.getAppContext(), contentTitle, contentText, contentIntent);

        // Send to Notification Manager
        // NOTE: Uses a random id so a new message doesn't replace the last one
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The id is a separate random draw, so a new notification does not replace an earlier one
        // that has a different id.
        mNotificationManager.notify(intRan.nextInt(), notification);
    }
}
