/*
 * Tracks the user's most recent points credit from a notification: its details, its time, and
 * whether the user has read it. The in-memory fields mirror user-scoped preferences.
 * saveNewPointsReceived parses the credit, marks it unread, calls listeners, builds a PointDetails
 * and hands it to updateLastEarnedOrRedeemedPoints. That method loads the stored values at most
 * once and saves only a newer entry. clearData resets everything so the next update reads storage
 * again.
 */
package com.cydalor.viggle.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.model.PointDetails;
import com.cydalor.viggle.receivers.PointsNotificationPayload;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.reference.WeakReferenceList;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import static com.cydalor.viggle.modals.TimedNotificationPopup.NotificationType.POINTS_UPDATE;

/**
 * A single-element enum, so INSTANCE is the one holder of this state for the whole process.
 */
public enum PointsController {
    INSTANCE;

    private static final String TAG = "PointsHistoryController";

    private PointDetails mLastPointEarnedOrRedeemedDetails = null;
    /**
     * Milliseconds since the epoch. Zero means nothing has been loaded or saved yet.
     */
    private long mLastPointEarnedOrRedeemedTimestamp = 0;
    /**
     * Set only after a load with a non-null context. clearData resets it so the next update
     * reloads from storage.
     */
    private boolean mLoadedLastEarnedOrEarnedPointsPreferences = false;

    private ViggleWeakReference<Context> mContextRef = null;

    /**
     * Clearing and iterating both synchronize on the list itself. Null means there are no
     * listeners to call.
     */
    private WeakReferenceList<OnPointsAssignedListener> mOnPointsAssignedListeners = null;

    /**
     * True means read. This matches the default of LAST_POINTS_EARNED, so an absent preference
     * also counts as read.
     */
    private boolean mHasUserReadLastEarnedPoints = true;

    private PointsController() {
    }

    /**
     * Resets listeners, the in-memory values and the context reference, then resets the load flag
     * that clearPreferences leaves alone.
     */
    public void clearData(Context context) {

        clearPointsAssignedListeners();
        clearPreferences(context);
        clearContextRef();

        mLastPointEarnedOrRedeemedDetails = null;
        mLastPointEarnedOrRedeemedTimestamp = 0;
        mLoadedLastEarnedOrEarnedPointsPreferences = false;
        mHasUserReadLastEarnedPoints = true;
    }

    private void clearContextRef() {
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    private void clearPointsAssignedListeners() {
        if (mOnPointsAssignedListeners != null) {
            synchronized (mOnPointsAssignedListeners) {
                mOnPointsAssignedListeners.clear();
            }
            mOnPointsAssignedListeners = null;
        }
    }

    /**
     * Resets only the three in-memory fields. It writes nothing to storage, and the context is not
     * used.
     */
    private void clearPreferences(Context context) {

        mLastPointEarnedOrRedeemedDetails = null;
        mLastPointEarnedOrRedeemedTimestamp = 0;
        mHasUserReadLastEarnedPoints = true;
    }

    public void displayPointsNotification(Activity activity, PointsNotificationPayload payload) {
        Bundle args = new Bundle();
        args.putSerializable("points_payload", payload);
        TimedNotificationPopup.INSTANCE.showNotification(activity, POINTS_UPDATE, args);
    }

    public void saveNewPointsReceived(Context context, PointsNotificationPayload payload) {
        String pointsReceived = payload.getPointsReceived();

        // A null or empty string means no credit, so nothing is marked, notified or saved.
        if(TextUtils.isEmpty(pointsReceived)) //Nothing was credited.
            return;

        int credited = 0;
        try {
            // "12" gives 12, and "-5" gives -5, which passes because only zero is rejected. For
            // "abc" the error is logged, credited stays 0, and the next check returns.
            credited = Integer.valueOf(pointsReceived);
        } catch (NumberFormatException e) {
            ViggleLog.logErrorWithCause(TAG, "Invalid number string is passed: " + pointsReceived, e);
        }

        if(credited == 0)
            return;

        // The unread flag is stored before listeners run and before the details are saved.
        saveUserReadLastEarnedPoints(context, false);

        if (mOnPointsAssignedListeners != null) {
            synchronized (mOnPointsAssignedListeners) {
                for (OnPointsAssignedListener listener : mOnPointsAssignedListeners) {
                    if (listener != null) {
                        listener.onPointsAssigned();
                    }
                }
            }
        }

        PointDetails details = new PointDetails();
        // The creation time is the current time, formatted by DateTimeUtil.
        details.setCreatedAt(DateTimeUtil.getDateString(new Date()));
        details.setCredit(credited);
        String actionTitle = payload.getSubTitleText();
        String description = payload.getMessage();

        final String PAYLOAD_TAG_UNLOCKED = "U";
        final String PAYLOAD_TAG_UNLOCKED_TITLE = context.getString(R.string.points_notification_unlock_title);

        // For unlock notifications the subtitle becomes the description and a fixed title is used.
        if(PAYLOAD_TAG_UNLOCKED.equals(payload.getAction())) {
            actionTitle = PAYLOAD_TAG_UNLOCKED_TITLE;
            description = payload.getSubTitleText();
        }
        details.setMessage(description);
        details.setType(actionTitle);
        // The save time is a new Date taken just after the one in createdAt.
        updateLastEarnedOrRedeemedPoints(context, details, new Date());
    }

    public void saveUserReadLastEarnedPoints(Context context) {
        saveUserReadLastEarnedPoints(context, true);
    }

    private void loadedLastPointsEarnedOrRedeemed(Context context) {

        if (context != null) {
            String lastPointsEarnedOrRedeemedPreferenceString = PreferencesController.UserStringPreferences.LAST_POINTS_EARNED_OR_REDEEMED_DETAILS.getValue(context);
            if (StringUtils.isNotBlank(lastPointsEarnedOrRedeemedPreferenceString)) {
                try {
                    // If the JSON is malformed, the error is logged and the previous in-memory
                    // details are kept.
                    mLastPointEarnedOrRedeemedDetails = new Gson().fromJson(lastPointsEarnedOrRedeemedPreferenceString, PointDetails.class);
                } catch (JsonSyntaxException e) {
                    ViggleLog.e(TAG, "Error reading last point details", e);
                }
            }

            // Returns 0 when no user id is available, so a later update treats the store as empty.
            mLastPointEarnedOrRedeemedTimestamp = PreferencesController.UserLongPreferences.LAST_POINTS_EARNED_OR_REDEEMED_TIME_STAMP.getValue(context);

            // With a null context this is never set, so loading is tried again on the next update.
            mLoadedLastEarnedOrEarnedPointsPreferences = true;
        }
    }

    /**
     * Memory is updated even with a null context. Storage receives Gson JSON, the same form the
     * loader parses.
     */
    private void saveLastAction(Context context, PointDetails pointDetails, long timestamp) {

        mLastPointEarnedOrRedeemedDetails = pointDetails;
        mLastPointEarnedOrRedeemedTimestamp = timestamp;

        if (context != null) {
            PreferencesController.UserStringPreferences.LAST_POINTS_EARNED_OR_REDEEMED_DETAILS.setValue(context, new Gson().toJson(mLastPointEarnedOrRedeemedDetails));
            PreferencesController.UserLongPreferences.LAST_POINTS_EARNED_OR_REDEEMED_TIME_STAMP.setValue(context, mLastPointEarnedOrRedeemedTimestamp);
        }
    }

    private void saveUserReadLastEarnedPoints(Context context, boolean bReadPoints) {

        // Writes only on a change. With a context the memory flag is first taken from the stored
        // flag. With a null context the memory flag still flips but nothing is stored.
        if (context != null) {
            mHasUserReadLastEarnedPoints = PreferencesController.UserBooleanPreferences.LAST_POINTS_EARNED.getValue(context);
        }
        if (mHasUserReadLastEarnedPoints != bReadPoints) {

            mHasUserReadLastEarnedPoints = bReadPoints;

            if (context != null) {
                PreferencesController.UserBooleanPreferences.LAST_POINTS_EARNED.setValue(context, mHasUserReadLastEarnedPoints);
            }
        }
    }

    private void updateLastEarnedOrRedeemedPoints(Context context, PointDetails pointDetails, Date timestamp) {

        if (!mLoadedLastEarnedOrEarnedPointsPreferences) {

            // Loads only while the timestamp is still 0. This keeps an earlier null-context save
            // from being overwritten by older stored values.
            if (mLastPointEarnedOrRedeemedTimestamp == 0) {
                loadedLastPointsEarnedOrRedeemed(context);
            }
        }

        Date lastPointsEarnedOrRedeemedTimeStampDate = new Date(mLastPointEarnedOrRedeemedTimestamp);

        // The new time must be strictly later. If it equals the stored time, nothing is saved. A
        // stored 0 (the epoch) lets any current time through.
        if (timestamp.after(lastPointsEarnedOrRedeemedTimeStampDate)) {
            saveLastAction(context, pointDetails, timestamp.getTime());
        }
    }

    /**
     * Called with no arguments, once for each non-zero credit, while the lock on the listener list
     * is held.
     */
    public interface OnPointsAssignedListener {
        void onPointsAssigned();
    }
}
