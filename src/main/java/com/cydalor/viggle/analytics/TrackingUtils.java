package com.cydalor.viggle.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to provide basic methods of sending analytics. These methods also
 * can get additional event parameters from the activities implementing {@linkplain EventParametersCallback}
 */
public class TrackingUtils {

    /**
     * Interface to handle callbacks for additional tracking event parameters.
     * Useful for tracking automated events in activities in one of <code>trackAutomatedEvent()</code> methods
     * @param <T> type of object from which tracking parameters will be collected (i.e. <code>Activity</code>)
     */
    public interface EventParametersCallback<T> {
        /**
         * Returns additional tracking event parameters of given activity
         * @param object object from which parameters are collected
         * @return additional tracking event parameters collected from object
         */
        Map<String, String> getAdditionalEventParameters(T object);
    }

    /**
     * Templates for automated event names.
     * %s_IN_ACTIVITY / %s_IN_DIALOG - %s is the event name passed as the parameter.
     * BUTTON_CLICK_FOR_ACTION_%s%s_IN_ACTIVITY_%s - back press action, optional dialog postfix and activity name.
     */
    private static final String AUTOMATED_TRACKING_EVENT_ACTIVITY = "%s_IN_ACTIVITY";
    private static final String AUTOMATED_TRACKING_EVENT_DIALOG = "%s_IN_DIALOG";
    private static final String AUTOMATED_TRACKING_EVENT_BUTTON_CLICK_BACK_PRESS = "BUTTON_CLICK_FOR_ACTION_%s%s_IN_ACTIVITY_%s";
    private static final String ACTIVITY_BACK = "android_back";
    private static final String DIALOG_POSTFIX = "_IN_DIALOG";

    /**
     * Extracts additional event tracking parameters of given activity and adds them to eventParams parameter
     * @param activity activity to collect additional parameters
     * @param eventParams map to add collected additional parameters
     */
    public static void addActivityEventParameters(Activity activity, Map<String, String> eventParams) {
        //Extract additional event parameters of current activity and add them to eventParams
        if (activity != null && activity instanceof EventParametersCallback) {
            @SuppressWarnings("unchecked")
            EventParametersCallback<Activity> eventParameters = (EventParametersCallback<Activity>) activity;
            Map<String, String> additionalEventParameters = eventParameters.getAdditionalEventParameters(activity);
            // A null or empty map from the activity adds nothing.
            if (additionalEventParameters != null && !additionalEventParameters.isEmpty()) {
                eventParams.putAll(additionalEventParameters);
            }
        }
    }

    /**
     * Ensures that event parameters given for the event fired from within a dialog will contain attribute for the dialog name to
     * identify it easily within the activity. First, it checks whether view given as a parameter is shown in a dialog.
     * Then if event parameters map is null, or it doesn't have "dialog name" as one of the keys, error will be logged.
     * @param view view that triggers the event
     * @param eventParams event tracking parameters of the event
     */
    public static void ensureDialogNameAvailable(View view, Map<String, String> eventParams) {
        // A view with no window token is treated as being in a dialog. A view not yet attached to
        // a window also has no token and takes this branch.
        boolean isWithinDialog = view.getWindowToken() == null;
        if (isWithinDialog) {
            //If this event is triggered from a dialog but there is no dialog name, log an error
            if (eventParams == null || !eventParams.containsKey("dialog_name")) {
                ViggleLog.logError("TrackingUtils", "Dialog name is not provided for the button shown in the dialog and is tracked.");
            }
        }
    }

    /**
     * Tracks an automated event with given event name, tracking parameters and context. If given event name is empty, automated
     * event name will be generated according to whether event is fired from an activity or a dialog.
     * @param context context to extract activity containing event to track
     * @param titleText title text to show in view containing the event
     * @param eventName suggested automated event name
     * @param additionalEventParams  additional event tracking parameters to add to base parameters
     */
    public static void trackAutomatedEvent(Context context, String titleText, String eventName, Map<String, String> additionalEventParams) {
        // Working on a copy leaves the caller's map untouched. Activity parameters are added
        // afterwards and replace equal keys, and "title_text" then replaces any earlier value.
        Map<String, String> automatedEventParams = new HashMap<>();
        if (additionalEventParams != null && !additionalEventParams.isEmpty()) {
            automatedEventParams.putAll(additionalEventParams);
        }
        //Extract activity from given context
        Activity activity = getActivity(context);
        //Add activity's additional event parameters to event parameters
        addActivityEventParameters(activity, automatedEventParams);
        if (!TextUtils.isEmpty(titleText)) {
            automatedEventParams.put("title_text", titleText);
        }
        String automatedEventTemplate;
        // Whether "dialog_name" is present, from the caller or from the activity, decides between
        // dialog and activity naming.
        if (automatedEventParams.containsKey("dialog_name")) {
            if (TextUtils.isEmpty(eventName)) {
                ViggleLog.logError("TrackingUtils", "Invalid automated event name passed.");
                // With no event name and no title, this yields "ACTION__IN_DIALOG".
                eventName = String.format("ACTION_%s_IN_DIALOG",
                        (TextUtils.isEmpty(titleText) ? "" : titleText));
            } else if (!eventName.endsWith("DIALOG")) {
                eventName = String.format(AUTOMATED_TRACKING_EVENT_DIALOG, eventName);
            }
            automatedEventTemplate = String.format("%s_%s"
                    , eventName
                    , automatedEventParams.get("dialog_name"));
        } else {
            if (TextUtils.isEmpty(eventName)) {
                ViggleLog.logError("TrackingUtils", "Invalid automated event name passed.");
                eventName = String.format("ACTION_%s_IN_ACTIVITY",
                        (TextUtils.isEmpty(titleText) ? "" : titleText));
            } else if (!eventName.endsWith("ACTIVITY")) {
                eventName = String.format(AUTOMATED_TRACKING_EVENT_ACTIVITY, eventName);
            }
            // Example: event "Save" in ShareActivity gives "Save_IN_ACTIVITY_ShareActivity", sent
            // as "SAVE_IN_ACTIVITY_SHAREACTIVITY". With no activity, String.format writes "null"
            // for the name.
            automatedEventTemplate = String.format("%s_%s"
                    , eventName
                    , getActivityName(activity));
        }
        // Whitespace is replaced before upper-casing, so a title "Sign up" becomes "SIGN_UP" in
        // the name.
        AnalyticsManager.getInstance(context).trackAutomatedEvent(automatedEventTemplate.replaceAll("\\s+", "_").toUpperCase(Locale.ENGLISH), //Replaces whitespace runs with underscores
                automatedEventParams,
                context);
    }

    /**
     * Tracks an automated event for physical back button press action with given event parameters of activity context
     * @param context context to extract event parameters from to track an event.
     * @param eventParams event tracking parameters of context
     */
    public static void trackBackPressed(Context context, Map<String, String> eventParams) {
        trackBackPressed(context, eventParams, false);
    }

    /**
     * Tracks an automated event for physical back button press action with given event parameters of dialog context
     * @param context context to extract event parameters from to track an event.
     * @param eventParams event tracking parameters of context
     */
    public static void trackBackPressedInDialog(Context context, Map<String, String> eventParams) {
        trackBackPressed(context, eventParams, true);
    }

    private static Activity getActivity(Context context) {
        Context currentContext = context;
        // Only ContextThemeWrapper layers are unwrapped. An application context or any other
        // wrapper type ends the loop, and the method then returns null.
        while (currentContext != null && !(currentContext instanceof Activity) && currentContext instanceof ContextThemeWrapper)
            currentContext = ((ContextThemeWrapper) currentContext).getBaseContext();

        if (currentContext instanceof Activity) {
            return (Activity) currentContext;
        }
        return null;
    }

    private static String getActivityName(Activity activity) {
        String activityName = null;
        if (activity == null) {
            return activityName;
        }
        //Extract activity name and include it into automated event template
        activityName = activity.getLocalClassName();
        if (!TextUtils.isEmpty(activityName)) {
            int indexOfDot = activityName.lastIndexOf('.');
            if (indexOfDot != -1) {
                activityName = activityName.substring(indexOfDot + 1);
            }
        } else {
            ViggleLog.logError("TrackingUtils", "Activity name cannot be extracted from activity event parameters.");
            // The fallback is the fully qualified class name, dots included.
            activityName = activity.getClass().getName();
        }
        return activityName;
    }

    /**
     * Does actual job of tracking physical back button press event
     * @param context context to extract event parameters from to track an event.
     * @param eventParams event tracking parameters of context
     * @param pressedInDialog whether back button is pressed in a dialog or not
     */
    private static void trackBackPressed(Context context, Map<String, String> eventParams, final boolean pressedInDialog) {
        Map<String, String> automatedEventParams = new HashMap<>();
        if (eventParams != null && !eventParams.isEmpty()) {
            automatedEventParams.putAll(eventParams);
        }
        //Extract activity from given context
        Activity activity = getActivity(context);
        //Update automated event parameters by the method argument
        addActivityEventParameters(activity, automatedEventParams);

        // Example: back pressed in a dialog over HomeActivity gives
        // "BUTTON_CLICK_FOR_ACTION_android_back_IN_DIALOG_IN_ACTIVITY_HomeActivity" before
        // upper-casing.
        String automatedEventTemplate = String.format(AUTOMATED_TRACKING_EVENT_BUTTON_CLICK_BACK_PRESS,
                ACTIVITY_BACK,
                (pressedInDialog ? DIALOG_POSTFIX : "" ),
                getActivityName(activity));
        AnalyticsManager.getInstance(context).trackAutomatedEvent(
                automatedEventTemplate.replaceAll("\\s+", "_").toUpperCase(Locale.ENGLISH), //Replaces whitespace runs with underscores
                automatedEventParams, context);
    }

    /**
     * Events related to back press actions.
     * CANCEL_CHECK_IN - Back is pressed on loading check in screen
     * EXIT_APP - Back is pressed on home screen to exit the app
     * SHOW_PROFILE - Back is pressed to exit fragment with user's profile
     * CLOSE_VAPP - vApp is closed by pressing back button
     * VAPP_WEB_PAGE_BACK - Back is pressed while on a social web page within vApp
     * WEB_PAGE_BACK - Back is pressed while on social web page
     * CLOSE_WEB_VIEW - Back is pressed on a web view to close it
     */
    public enum BackPressEvent {
        CANCEL_CHECK_IN,
        EXIT_APP,
        SHOW_PROFILE,
        CLOSE_VAPP,
        VAPP_WEB_PAGE_BACK,
        WEB_PAGE_BACK,
        CLOSE_WEB_VIEW,
    }
}
