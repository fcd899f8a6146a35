/*
 * Turns a tap on a OneSignal notification into an activity launch. notificationOpened checks that
 * the context is still alive and that the action is a plain open, since action-button taps are
 * rejected. openNotification pulls the payload and asks getActionHandlingIntent for an intent.
 * That method prefers the payload's launch URL when the app can handle it. Otherwise it opens
 * HomeActivity for a valid session and user, or LoginActivity if not, and fills the intent from
 * the URL or from the additional data's "url" or "page" keys. Page names map to HomeActivityAction
 * types through OneSignalPageAction, and some pages need an extra id.
 */
package com.cydalor.viggle.controller.onesignal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.IntentUtil;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Locale;

import org.json.JSONObject;

class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private static final String LOG_TAG = OneSignalNotificationOpenedHandler.class.getSimpleName();
    /**
     * Held weakly so this long-lived handler does not keep the context alive.
     */
    private final PerkWeakReference<Context> mApplicationContextRef;

    OneSignalNotificationOpenedHandler(Context applicationContext) {
        mApplicationContextRef = new PerkWeakReference<>(applicationContext);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        final Context applicationContext = mApplicationContextRef.get();
        if (applicationContext == null) {
            PerkLogger.logError(LOG_TAG, "Application context is not valid any more, that's why cannot handle"
                    + " notification open event");
            return;
        }

        if (!hasValidateActionWhenNotificationOpened(result)) {
            return;
        }

        openNotification(applicationContext, result);
    }

    /**
     * The returned intent is never null: when the URL intent is missing or not handled by the app,
     * a Home or Login intent takes its place.
     */
    private Intent getActionHandlingIntent(Context context, OSNotificationPayload payload) {
        boolean launchUrlValid = !TextUtils.isEmpty(payload.launchURL);

        Intent intent = null;
        if (launchUrlValid) {
            intent = IntentUtil.getOpenUrlIntent(context, payload.launchURL);
        }

        // A URL intent the app can handle is returned unchanged; the payload data is applied only
        // to the fallback activity intent.
        if (intent == null || !IntentUtil.canViggleAppHandleIntent(context, intent)) {
            if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(context) &&
                    PerkUserController.INSTANCE.areUserDetailsValid(context)) {
                // Authentication session and user details are valid.
                intent = new Intent(context, HomeActivity.class);
            } else {
                intent = new Intent(context, LoginActivity.class);
            }

            // The launch URL wins over additionalData; with neither present, the activity opens
            // with no extra action.
            if (launchUrlValid) {
                updateIntent(intent, payload.launchURL);
            } else if (payload.additionalData != null) {
                updateIntent(intent, payload.additionalData);
            } else {
                PerkLogger.d(LOG_TAG, "No additional data is provided for opening page.");
            }
        }

        return intent;
    }

    /**
     * Validates whether the notification opened result has valid action which should be performed
     * when that notification is opened.
     * @param result notification open result.
     * @return {@code true} if the action is available and can be handled, {@code false} otherwise.
     */
    private boolean hasValidateActionWhenNotificationOpened(OSNotificationOpenResult result) {
        if (result == null) {
            PerkLogger.logError(LOG_TAG, "Notification open result is not valid. Result: null");
            return false;
        }

        OSNotificationAction notificationAction = result.action;
        if (notificationAction == null) {
            PerkLogger.logError(LOG_TAG, "Action that should happen on notification open is not valid. "
                    + "Result.action: null");
            return false;
        }

        OSNotificationAction.ActionType actionType = notificationAction.type;
        if (actionType == null) {
            PerkLogger.logError(LOG_TAG, "Action type that should be performed when notification opens "
                    + "is not valid. Action type: null");
            return false;
        }

        // Only ActionType.Opened passes, so taps on action buttons are ignored after logging.
        if (!OSNotificationAction.ActionType.Opened.equals(actionType)) {
            PerkLogger.logError(LOG_TAG, "User has clicked on action button in the notification which"
                    + " is not supported yet. Action type: " + actionType);
            return false;
        }

        return true;
    }

    private void openNotification(Context applicationContext, OSNotificationOpenResult result) {
        OSNotification notification = result.notification;
        if (notification == null) {
            PerkLogger.logError(LOG_TAG, "Valid notification is not received in OneSignal notification. "
                    + "Notification: null");
            return;
        }

        OSNotificationPayload payload = notification.payload;
        if (payload == null) {
            PerkLogger.logError(LOG_TAG, "Valid notification payload is not received in OneSignal "
                    + "notification. Notification payload: null");
            return;
        }

        Intent intent = getActionHandlingIntent(applicationContext, payload);
        // The launch comes from the application context rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            applicationContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PerkLogger.e(LOG_TAG, "No activity found to handle Intent: " + intent.toString());
            // The toast is shown on the activity currently tracked by ApplicationUtil, not on the
            // application context.
            Toast.makeText(ApplicationUtil.INSTANCE.getCurrentActivity(),
                    "No application found to handle this action", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the intent a VIEW of the URL so the opened screen can read it with getData().
     */
    private void updateIntent(Intent intent, String launchUrl) {
        try {
            // Set action that should handle the data.
            intent.setAction(Intent.ACTION_VIEW);

            // Set data in the intent which can be accessed in the new intent which is opened.
            intent.setData(Uri.parse(launchUrl));
        } catch (Exception e) {
            PerkLogger.logErrorWithCause(LOG_TAG, "Error appending URL in the intent.", e);
        }
    }

    /**
     * A "url" key takes precedence and ends processing even when its value is empty, in which case
     * the intent is left unchanged; only without "url" is "page" read.
     */
    private void updateIntent(Intent intent, JSONObject payload) {
        if (payload.has(PayloadKey.URL.name().toLowerCase(Locale.ENGLISH))) {
            final String webUrl = payload.optString(PayloadKey.URL.name()
                    .toLowerCase(Locale.ENGLISH), null);
            if (TextUtils.isEmpty(webUrl)) {
                PerkLogger.logError(LOG_TAG, "Launch URL provided is empty. Pay load data: "
                        + payload.toString());
            } else {
                updateIntent(intent, webUrl);
            }

            return;
        }

        if (!payload.has(PayloadKey.PAGE.name().toLowerCase(Locale.ENGLISH))) {
            PerkLogger.logError(LOG_TAG, "Valid data is not received in OneSignal notification payload."
                    + " Pay load data: " + payload.toString());
            return;
        }

        // optString with a null fallback lets the isEmpty check catch both a missing value and an
        // empty one.
        final String pageAction = payload.optString(PayloadKey.PAGE.name()
                .toLowerCase(Locale.ENGLISH), null);
        if (TextUtils.isEmpty(pageAction)) {
            PerkLogger.logError(LOG_TAG, "Valid page name is not sent in OneSignal notification payload."
                    + " Pay load data: " + payload.toString());
            return;
        }

        updateIntent(intent, payload, pageAction);
    }

    /**
     * Resolves the page name case-insensitively, e.g. "reward_details" becomes REWARD_DETAILS; an
     * unknown name makes valueOf throw, and the intent keeps no action.
     */
    private void updateIntent(Intent intent, JSONObject payload, String pageActionString) {
        OneSignalPageAction pageAction = null;
        try {
            pageAction = OneSignalPageAction.valueOf(pageActionString.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            PerkLogger.logErrorWithCause(LOG_TAG, "Page action type is not yet supported. Page action: "
                    + pageActionString, e);
            return;
        }

        if (pageAction.action == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid home activity action for given page action: " + pageAction);
            return;
        }

        // The action is set before the switch so that updateIntentWithAdditionalData can clear it
        // when a required id is missing.
        intent.setAction(pageAction.action.type);
        // SHOW needs a "tms_id" extra and REWARD_DETAILS a "reward_uuid" extra; all other pages
        // need only the action.
        switch (pageAction) {
            case SHOW: {
                updateIntentWithAdditionalData(intent, payload, pageAction, PayloadKey.TMS_ID,
                        "tms_id");
                break;
            }
            case REWARD_DETAILS: {
                updateIntentWithAdditionalData(intent, payload, pageAction, PayloadKey.REWARD_UUID,
                        "reward_uuid");
                break;
            }
            default: {
                // Nothing is required for other types of page actions.
            }
        }
    }

    private void updateIntentWithAdditionalData(Intent intent,
                                                JSONObject pageActionPayload,
                                                OneSignalPageAction pageAction,
                                                PayloadKey payLoadKey,
                                                String extraKey) {
        // optString without a fallback returns "" for a missing key, so a missing value and an
        // empty value take the same branch.
        String value = pageActionPayload.optString(payLoadKey.name().toLowerCase(Locale.ENGLISH));
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(extraKey, value);
        } else {
            PerkLogger.logError(LOG_TAG, "Valid " + payLoadKey + " is not sent in page notification"
                    + " for page action: " + pageAction);
            // Reset the action, since the page cannot be opened without the required value.
            intent.setAction(null);
        }
    }

}
