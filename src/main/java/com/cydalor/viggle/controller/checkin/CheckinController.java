/*
 * Coordinates the app's check-in flow through a single shared instance. startCheckin blocks
 * overlapping check-ins, records analytics and tells registered listeners that a check-in began.
 * It then goes through onStreamingButtonClicked into performCheckin, which checks the activity and
 * opens SearchActivity with a check-in action. The mIsCheckingIn flag and the listener list are
 * the shared state. notifyCheckinCompletion clears the flag and reports the outcome to listeners
 * on the main thread, and every failure path in this class calls it with false.
 */
package com.cydalor.viggle.controller.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.jalsafen.util.reference.PerkWeakReferenceList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Controller <code>enum</code> responsible for coordinating across various activities when checkin
 * process is going on in one of the activities.
 */
public enum CheckinController {

    /**
     * The single instance through which the listener list and both flags are shared.
     */
    INSTANCE;

    /**
     * Interface definition for listener to be notified about the completion of checkin process or
     * when the checkin process is started.
     */
    public interface OnCheckinStateChangedListener {

        /**
         * Called synchronously on the caller's thread from startCheckin, before the search screen
         * is launched, unlike completion, which is posted.
         */
        void onCheckinStarted();

        /**
         * Checkin is completed
         * @return True if listener wants to remove itself from the change listeners or false, if it
         * wants to keep the listener
         */
        boolean onCheckinCompleted(boolean success);
    }

    /**
     * Enum representing possible checkin referrer.
     */
    @SuppressWarnings("unused")
    public enum CheckinReferrer {
        ACTION_BAR,
        BONUS_SHOWS_CARD_CHECKIN_ACTION,
        BONUS_SHOWS_CHECKIN_CARD,
        EXTERNAL_ACTION,
        HOME_CARD,
        NAVIGATION_DRAWER,
        BOTTOM_NAVIGATION_BAR,
        PERK_EXCHANGE_SUCCESS
    }

    /**
     * Enum representing two possible checkin type supported in the app
     */
    private enum CheckinType {
        STREAMING,
        TV
    }

    private static final String TAG = "CheckinController";

    /**
     * List of listeners who can listen checkin completion event.
     */
    private PerkWeakReferenceList<OnCheckinStateChangedListener> mOnCheckinStateChangedListenersRef = null;

    /**
     * Flag related to reading last checkin information from shared preferences.
     */
    private boolean mReadLastCheckinPreferences = false;

    /**
     * Flag tracking whether there is a checkin process going on now or not
     */
    private boolean mIsCheckingIn = false;

    /**
     * Add listener to listen checkin completion event.
     *
     * @param listener An object of class implementing {@link OnCheckinStateChangedListener}.
     */
    public void addOnCheckinStateChangeListener(OnCheckinStateChangedListener listener) {
        // The list is created lazily, and clearData sets it back to null, so every reader checks
        // it for null first.
        if (mOnCheckinStateChangedListenersRef == null) {
            mOnCheckinStateChangedListenersRef = new PerkWeakReferenceList<>();
        }

        mOnCheckinStateChangedListenersRef.addReference(listener);
    }

    /**
     * Drops all listeners and resets both flags, so a check-in started after this call is not
     * blocked by an earlier one that never reported completion.
     */
    public void clearData() {
        if (mOnCheckinStateChangedListenersRef != null) {
            mOnCheckinStateChangedListenersRef.clear();
            mOnCheckinStateChangedListenersRef = null;
        }

        mReadLastCheckinPreferences = false;
        mIsCheckingIn = false;
    }

    public void notifyCheckinCompletion(final boolean success) {
        // The flag is cleared and comScore is told the UX is inactive before the listener check,
        // so both happen even when nobody is listening.
        mIsCheckingIn = false;
        comScore.onUxInactive();

        if (mOnCheckinStateChangedListenersRef == null ||
                mOnCheckinStateChangedListenersRef.isEmpty()) {
            return;
        }

        // Captures the current list in a local so the posted Runnable still iterates it even if
        // clearData nulls the field before the Runnable runs.
        final PerkWeakReferenceList<OnCheckinStateChangedListener> listeners =
                mOnCheckinStateChangedListenersRef;
        // Listeners are invoked by posting to the main looper, so they run on the main thread and
        // may run after this method has returned.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Iterator<OnCheckinStateChangedListener> iterator =
                                listeners.iterator();
                        while (iterator.hasNext()) {
                            OnCheckinStateChangedListener onCheckinStateChangedListener = iterator.next();
                            // Entries the iterator yields as null are skipped, not removed.
                            if (onCheckinStateChangedListener != null) {
                                // If returned value indicates that listener no longer wants to listen
                                // to checkin state change events then remove the reference
                                if (onCheckinStateChangedListener.onCheckinCompleted(success)) {
                                    // Removal goes through the iterator so the list can change
                                    // while it is being walked.
                                    iterator.remove();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Start checkin process programmatically from outside the {@link SearchActivity}.
     */
    public void startCheckin(final FragmentActivity activity, CheckinReferrer checkinReferrer) {
        // A second call while a check-in is in progress is ignored entirely: no analytics, no
        // listener calls, no navigation. The flag stays set until notifyCheckinCompletion or
        // clearData runs.
        if (mIsCheckingIn) {
            return;
        }

        mIsCheckingIn = true;
        Map<String, String> properties = new HashMap<>(1);
        // checkinReferrer must not be null, because name() is called on it.
        properties.put("referrer", checkinReferrer.name());
        AnalyticsManager.getInstance(activity).trackManualEvent(
                AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_INITIATED, properties, activity);

        // Paired with comScore.onUxInactive in notifyCheckinCompletion.
        comScore.onUxActive();

        if (mOnCheckinStateChangedListenersRef != null) {
            Iterator<OnCheckinStateChangedListener> listenerIterator = mOnCheckinStateChangedListenersRef.iterator();
            while (listenerIterator.hasNext()) {
                OnCheckinStateChangedListener listener = listenerIterator.next();
                if (listener != null) {
                    listener.onCheckinStarted();
                }
            }
        }
        // A throwaway view built on the activity only supplies the context, so this path always
        // performs a streaming check-in through the same code as a real button tap.
        onStreamingButtonClicked(new SelectableFontTextView(activity));
    }

    /**
     * Performs a streaming checkin from the given view's activity.
     */
    public void onStreamingButtonClicked(SelectableFontTextView streamingButton) {
        Context context = streamingButton.getContext();
        // If the view's context is missing or is not an Activity, the app's current activity is
        // used instead; only when that is also null does the check-in fail.
        if (context == null || !(context instanceof Activity)) {
            context = ApplicationUtil.INSTANCE.getCurrentActivity();
        }

        if (context == null) {
            ViggleLog.logError(TAG, "Either context is not valid or not an instance of activity " +
                    "when performing streaming checkin.");
            notifyCheckinCompletion(false);
            return;
        }

        // The type-selected event is tracked after performCheckin returns, even when
        // performCheckin reported a failure.
        performCheckin((Activity) context, CheckinType.STREAMING);
        Map<String, String> properties = new HashMap<>(1);
        properties.put("type", CheckinType.STREAMING.name());
        AnalyticsManager.getInstance(context).trackManualEvent(
                AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_TYPE_SELECTED, properties, context);
    }

    private void performCheckin(Activity activity, CheckinType checkinType) {
        // Each check failure shows a toast, tracks EVENT_CHECKIN_FAILED with a reason and calls
        // notifyCheckinCompletion(false), which releases the in-progress flag so a new check-in
        // can start.
        if (!(activity instanceof FragmentActivity)) {
            ViggleLog.logError(TAG, "Activity is not an instance of fragment activity while " +
                    "performing checkin");
            Toast.makeText(activity, R.string.sonething_went_wrong, Toast.LENGTH_LONG).show();
            Map<String, String> properties = new HashMap<>(1);
            properties.put("reason", "Activity.Invalid");
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_FAILED, properties, activity);
            notifyCheckinCompletion(false);
            return;
        }

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.getSupportFragmentManager() == null) {
            ViggleLog.logError(TAG, "Fragment manager is not valid for the activity that's " +
                    "why cannot start TV checkin.");
            Toast.makeText(activity, R.string.sonething_went_wrong, Toast.LENGTH_LONG).show();
            Map<String, String> properties = new HashMap<>(1);
            properties.put("reason", "FragmentManager.Invalid");
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_FAILED, properties, activity);
            notifyCheckinCompletion(false);
            return;
        }

        // A banner ad is prefetched before the search screen opens.
        AdController.INSTANCE.prefetchTPANsAd(fragmentActivity, TPANAdCategory.BANNER);
        Intent intent;
        // Both types open SearchActivity and differ only in the intent action string.
        switch (checkinType) {
            case STREAMING:
                intent = new Intent(activity, SearchActivity.class);
                intent.setAction("com.cydalor.viggle.search.ACTION_STREAMING_CHECK_IN_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;

            case TV:
                intent = new Intent(activity, SearchActivity.class);
                intent.setAction("com.cydalor.viggle.search.ACTION_MANUAL_CHECK_IN_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;

            default:
                ViggleLog.logError(TAG, "Checkin type is not supported: " + checkinType.name());
                notifyCheckinCompletion(false);
                break;
        }
    }
}
