/*
 * Shows short-lived notification views stacked inside the shared popup window that
 * ModalWindowController manages, and queues them when they cannot be shown yet. showNotification
 * checks the authentication session and whether display must wait, first replays any queued
 * notifications, then either displays the new one or appends it to the queue. displayNotification
 * opens the popup if needed and posts the type-specific builder to the activity's content view;
 * each built view then removes itself after NOTIFICATION_TIMEOUT. While the popup is shown, this
 * singleton is registered for activity lifecycle events so that a paused activity dismisses it.
 * mCallingActivityRef carries the latest activity between these calls, and a lock serialises
 * adding and removing children of the popup's content layout.
 */
package com.cydalor.viggle.modals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.modals.view.PointsUpdateNotificationView;
import com.cydalor.viggle.modals.view.ReminderAlertNotificationView;
import com.cydalor.viggle.modals.view.ReminderSetNotificationView;
import com.cydalor.viggle.modals.view.ShowLikedNotificationView;
import com.cydalor.viggle.modals.view.TimedNotificationView;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.reference.WeakReferenceList;
import com.cydalor.viggle.util.ViggleLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single-instance enum, so the queue, callbacks and activity reference are shared by every caller.
 */
public enum TimedNotificationPopup
        implements Application.ActivityLifecycleCallbacks,
        ModalWindowController.OnPopupVisibilityChangedListener,
        ModalWindowController.OnReadyForAddingNewPopupVisibilityChangedListenersListener {

    INSTANCE;

    /**
     * If any registered callback returns false, shouldDelayNotifications reports true and new
     * notifications are queued instead of shown.
     */
    public static interface Callback {
        boolean canShowTimedNotifications();
    }

    public static enum NotificationType {
        GENERIC,
        POINTS_UPDATE,
        REMINDER_ALERT,
        REMINDER_SET,
        SHOW_LIKED
    }

    /**
     * Milliseconds each notification view stays before the delayed removal in addNotification
     * runs, so 8000 means eight seconds.
     */
    public static final long NOTIFICATION_TIMEOUT = 8000;
    private static final String TAG = "TimedNotificationPopup";
    /**
     * Used with an offset of two in removeNotificationIfNeeded, so eviction starts once the
     * content layout holds four children.
     */
    private static final int MAX_NOTIFICATIONS = 2;
    /**
     * Null until the first addCallback; while it is null, shouldDelayNotifications skips the
     * callback check.
     */
    private WeakReferenceList<Callback> mCallbacks = null;
    /**
     * Pending notifications in arrival order; set back to null once showDeferredNotifications has
     * displayed all of them.
     */
    private List<DeferredNotification> mDeferredNotifications = null;
    /**
     * Activity of the latest showNotification call or refused listener registration; the popup
     * callbacks read it and onPopupDismissed clears it.
     */
    private ViggleWeakReference<Activity> mCallingActivityRef = null;
    /**
     * Shared by both addNotification paths and removeNotificationView, so eviction, insertion and
     * the timed removal never change the child list at the same time.
     */
    private Lock mModifyNotificationStackLock = new ReentrantLock();

    /**
     * A queued request: displayNotification uses notificationView when it is non-null, otherwise
     * it builds a view from the type and args.
     */
    private static class DeferredNotification {
        public final NotificationType notificationType;
        public final Bundle args;
        public final TimedNotificationView notificationView;

        public DeferredNotification(
                NotificationType notificationType,
                Bundle args,
                TimedNotificationView notificationView) {
            this.notificationType = notificationType;
            this.args = args;
            this.notificationView = notificationView;
        }
    }

    /**
     * The list is created lazily outside the lock, and only the insertion itself is synchronized
     * on it.
     */
    public void addCallback(Callback callback) {
        if (mCallbacks == null) {
            mCallbacks = new WeakReferenceList<Callback>();
        }

        synchronized (mCallbacks) {
            mCallbacks.addReferrence(callback);
        }
    }

    /**
     * Checks visibility first, so calling it with no popup shown does nothing.
     */
    public void dismissAllNotifications() {
        ModalWindowController mwcontroller = ModalWindowController.INSTANCE;
        if (mwcontroller.isPopupWindowVisible(false)) {
            mwcontroller.dismissPopupWindow(false);
        }
    }

    public void removeCallback(Callback callback) {
        if (mCallbacks != null) {
            synchronized (mCallbacks) {
                mCallbacks.removeReference(callback);
            }
        }
    }

    /**
     * Called by the delayed runnable that addNotification posts; returns early and logs if the
     * popup has no content layout.
     */
    public void removeNotificationView(View view) {
        ModalWindowController mwcontroller = ModalWindowController.INSTANCE;
        LinearLayout linearLayout = mwcontroller.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot remove the notification as we do not " +
                    "have a valid instance of content view.");
            return;
        }

        try {
            mModifyNotificationStackLock.lock();

            // The index is looked up while the lock is held, so it matches the child list that the
            // removal acts on.
            int index = linearLayout.indexOfChild(view);
            mwcontroller.removeNotificationView(linearLayout, index);
        } catch (Exception e) {
            ViggleLog.e(TAG, "Error removing notification view.", e);
        } finally {
            // ReentrantLock.unlock throws IllegalMonitorStateException when the lock is not held,
            // so the unlock is wrapped and the failure is only logged.
            try {
                mModifyNotificationStackLock.unlock();
            } catch (Exception e) {
                ViggleLog.e(TAG, "Error unlocking.", e);
            }
        }
    }

    /**
     * Convenience overload that always runs the authentication check.
     */
    public void showNotification(
            Activity activity,
            NotificationType notificationType,
            Bundle args) {
        showNotification(activity, notificationType, args, false);
    }
    /**
     * A null activity is logged and ignored; when the session is invalid and the check is not
     * skipped, the notification is dropped rather than queued.
     */
    public void showNotification(
            Activity activity,
            NotificationType notificationType,
            Bundle args,
            boolean skipAuthenticationCheck) {
        if (activity == null) {
            ViggleLog.logError(
                    TAG,
                    "Valid activity is not passed. That's why cannot " +
                    "show the notification: " + notificationType.name());
            return;
        }

        // Stored before the authentication check so the popup callbacks can reach this activity
        // later.
        mCallingActivityRef = new ViggleWeakReference<Activity>(activity);

        if (skipAuthenticationCheck ||
                AuthenticationController.INSTANCE.isAuthenticationSessionValid(activity)) {
            // Short-circuit order: the queue is only replayed when display is allowed, and the new
            // notification is displayed only after every queued one succeeded, which keeps arrival
            // order.
            if (!shouldDelayNotifications(activity) &&
                    showDeferredNotifications(activity)) {
                // A false result means the popup listener could not be registered yet, so the
                // request waits for onReadyForAddingNewPopupVisibilityChangedListeners.
                if (!displayNotification(activity, notificationType, args, null)) {
                    addDeferredNotification(notificationType, args, null);
                }
            } else {
                addDeferredNotification(notificationType, args, null);
            }
        }
    }

    /**
     * Returns true when display must be delayed, when nothing is queued, or when every queued
     * entry was displayed. On the first entry that cannot be displayed it returns false and leaves
     * the whole list in place. The list is cleared only after every entry went through.
     */
    public boolean showDeferredNotifications(Activity activity) {
        if (!shouldDelayNotifications(activity) &&
                mDeferredNotifications != null &&
                !mDeferredNotifications.isEmpty()) {
            for (DeferredNotification dn : mDeferredNotifications) {
                if (!displayNotification(
                        activity, dn.notificationType, dn.args, dn.notificationView)) {
                    return false;
                }
            }

            mDeferredNotifications.clear();
            mDeferredNotifications = null;
        }

        return true;
    }

    //Application.ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        // This callback is registered only while the popup is shown, so any activity pause in the
        // app closes the popup.
        dismissAllNotifications();
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    //ModalWindowController.OnPopupVisibilityChangedListener
    @Override
    public void onPopupShown() {
        // Registers lifecycle callbacks on the Application of the activity that asked for the
        // popup; nothing happens if that activity has already been collected.
        Activity activity = (mCallingActivityRef != null) ? mCallingActivityRef.get() : null;
        if (activity != null) {
            Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onPopupDismissed(
            Iterator<ModalWindowController.OnPopupVisibilityChangedListener> listenerIterator,
            boolean byUserAction) {
        // Removes this listener through the caller's iterator, so the next displayNotification has
        // to register it again before the popup can be shown.
        listenerIterator.remove();

        // The field is nulled right after, so a later popup starts without a stale activity and
        // the lifecycle callbacks are unregistered once.
        Activity activity = (mCallingActivityRef != null) ? mCallingActivityRef.remove() : null;
        mCallingActivityRef = null;

        if (activity != null) {
            Application application = activity.getApplication();
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    //ModalWindowController.OnReadyForAddingNewPopupVisibilityChangedListenersListener
    @Override
    public void onReadyForAddingNewPopupVisibilityChangedListeners() {
        // Replays the queue for the activity saved when listener registration was refused.
        Activity activity = (mCallingActivityRef != null) ? mCallingActivityRef.get() : null;
        if (activity != null) {
            showDeferredNotifications(activity);
        }
    }

    /**
     * Appends to the end of the list so replay in showDeferredNotifications keeps arrival order.
     */
    private void addDeferredNotification(
            NotificationType notificationType,
            Bundle args,
            TimedNotificationView notificationView) {
        if (mDeferredNotifications == null) {
            mDeferredNotifications = new ArrayList<TimedNotificationPopup.DeferredNotification>();
        }

        DeferredNotification dn = new DeferredNotification(notificationType, args, notificationView);
        mDeferredNotifications.add(dn);
    }

    /**
     * Evicts old views and inserts the new one under the lock, logging any exception. The removal
     * timer is posted after the lock is released and is posted even if the insertion failed.
     */
    private void addNotification(
            LinearLayout linearLayout,
            final View notificationView,
            int minimizedHeight) {
        try {
            mModifyNotificationStackLock.lock();

            // Eviction runs before insertion so the child count stays bounded.
            removeNotificationIfNeeded(linearLayout);
            ModalWindowController mwcontroller = ModalWindowController.INSTANCE;
            mwcontroller.addNotificationView(
                    notificationView, minimizedHeight);
        } catch (Exception e) {
            ViggleLog.e(TAG, "Error while adding the notification.", e);
        } finally {
            try {
                mModifyNotificationStackLock.unlock();
            } catch (Exception e) {
                ViggleLog.e(TAG, "Error unlocking.", e);
            }
        }

        // Posted on the view itself, so with NOTIFICATION_TIMEOUT at 8000 the view is removed
        // eight seconds after being added.
        notificationView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        removeNotificationView(notificationView);
                    }
                },
                NOTIFICATION_TIMEOUT);
    }

    /**
     * Builds a GenericNotificationView from args and adds it with a 300dp minimized height; null
     * args or a missing content layout are logged and nothing is added.
     */
    private void addGenericNotification(Bundle args) {
        if (args == null) {
            ViggleLog.logError(TAG,
                    "Notification details are not passed, that's " +
                    "why cannot create a notification.");
            return;
        }

        LinearLayout linearLayout = ModalWindowController.INSTANCE.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of cointent view.");
            return;
        }

        Context context = linearLayout.getContext();
        GenericNotificationView genericNotificationView =
                new GenericNotificationView(context, linearLayout, args);
        View notificationRoot = genericNotificationView.getView();

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        // applyDimension multiplies dip by screen density: at density 2.0, 300dp becomes 600.0 px,
        // and the int cast truncates any fraction.
        float heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300f, dm);

        addNotification(linearLayout, notificationRoot, (int) heightInPx);
    }

    /**
     * Used for queued entries that already hold a built view; the content layout's context must be
     * an Activity because the view is built with one.
     */
    private void addNotification(TimedNotificationView notificationView) {
        LinearLayout linearLayout = ModalWindowController.INSTANCE.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of cointent view.");
            return;
        }

        Context context = linearLayout.getContext();
        Activity activity =
                (context != null && context instanceof Activity) ? (Activity) context : null;
        if (activity == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of activity.");
            return;
        }

        View notificationRoot = notificationView.getView(activity, linearLayout);

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        // Same 300dp height as generic notifications, for example 450 px at density 1.5.
        float heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300f, dm);

        addNotification(linearLayout, notificationRoot, (int) heightInPx);
    }

    /**
     * Points update notifications use a 150dp minimized height, so at density 3.0 the view gets
     * 450 px.
     */
    private void addPointsUpdateNotification(Bundle args) {
        if (args == null) {
            ViggleLog.logError(TAG,
                    "Points details are not passed, " +
                    "that's why cannot create a notification " +
                    "for showing points update.");
            return;
        }

        LinearLayout linearLayout = ModalWindowController.INSTANCE.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of cointent view.");
            return;
        }

        Context context = linearLayout.getContext();
        PointsUpdateNotificationView pointsUpdateView =
                new PointsUpdateNotificationView(context, linearLayout, args);
        View notificationRoot = pointsUpdateView.getView();

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        float heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150f, dm);

        addNotification(linearLayout, notificationRoot, (int) heightInPx);
    }

    /**
     * Same flow as the other builders, with a 150dp height and a ReminderAlertNotificationView
     * built from the broadcast args.
     */
    private void addReminderAlertNotification(Bundle args) {
        if (args == null) {
            ViggleLog.logError(TAG,
                    "Broadcast data is not passed, " +
                    "that's why cannot create a notification " +
                    "for showing reminder alert.");
            return;
        }

        LinearLayout linearLayout = ModalWindowController.INSTANCE.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of cointent view.");
            return;
        }

        Context context = linearLayout.getContext();
        ReminderAlertNotificationView reminderAlertView =
                new ReminderAlertNotificationView(context, linearLayout, args);
        View notificationRoot = reminderAlertView.getView();

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        float heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150f, dm);

        addNotification(linearLayout, notificationRoot, (int) heightInPx);
    }

    /**
     * Builds a ReminderSetNotificationView with a 150dp height; null args are logged and skipped.
     */
    private void addReminderSetNotification(Bundle args) {
        if (args == null) {
            ViggleLog.logError(TAG,
                    "Show details are not passed, that's why cannot create " +
                    "a notification for showing reminder is set.");
            return;
        }

        LinearLayout linearLayout = ModalWindowController.INSTANCE.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of cointent view.");
            return;
        }

        Context context = linearLayout.getContext();
        ReminderSetNotificationView reminderSetView =
                new ReminderSetNotificationView(context, linearLayout, args);
        View notificationRoot = reminderSetView.getView();

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        float heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150f, dm);

        addNotification(linearLayout, notificationRoot, (int) heightInPx);
    }

    /**
     * Builds a ShowLikedNotificationView with a 150dp height; null args are logged and skipped.
     */
    private void addShowLikedNotification(Bundle args) {
        if (args == null) {
            ViggleLog.logError(TAG,
                    "Show details are not passed, that's why cannot create " +
                    "a notification for showing show is liked.");
            return;
        }

        LinearLayout linearLayout = ModalWindowController.INSTANCE.getPopupWindowContentView();
        if (linearLayout == null) {
            ViggleLog.e(TAG,
                    "We cannot add the notification as we do not " +
                    "have a valid instance of cointent view.");
            return;
        }

        Context context = linearLayout.getContext();
        ShowLikedNotificationView showLikedView =
                new ShowLikedNotificationView(context, linearLayout, args);
        View notificationRoot = showLikedView.getView();

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        float heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150f, dm);

        addNotification(linearLayout, notificationRoot, (int) heightInPx);
    }

    /**
     * Returns false only when the popup is hidden and the listener registration is refused.
     * Otherwise it returns true right away, even though the view is built later on the UI thread
     * and a builder may still log and give up.
     */
    private boolean displayNotification(
            final Activity activity,
            final NotificationType notificationType,
            final Bundle args,
            final TimedNotificationView timedNotificationView) {
        final ModalWindowController mwcontroller = ModalWindowController.INSTANCE;
        if (!mwcontroller.isPopupWindowVisible(false)) {
            if (!mwcontroller.addOnPopupVisibilityChangedListener(this, this)) {
                // Keeps the activity so onReadyForAddingNewPopupVisibilityChangedListeners can
                // retry through showDeferredNotifications.
                mCallingActivityRef = new ViggleWeakReference<Activity>(activity);
                return false;
            }

            // Registration comes first, so onPopupShown can register the lifecycle callbacks when
            // the popup appears.
            mwcontroller.showPopupWindow(activity, false);
        }

        // Building is posted to the content view's queue, so it runs after the popup has been
        // shown and reads the popup's content layout then.
        final View contentRoot = activity.findViewById(android.R.id.content);
        contentRoot.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (timedNotificationView != null) {
                            addNotification(timedNotificationView);
                        } else {
                            switch (notificationType) {
                            case GENERIC:
                                addGenericNotification(args);
                                break;
                            case POINTS_UPDATE:
                                addPointsUpdateNotification(args);
                                break;
                            case REMINDER_ALERT:
                                addReminderAlertNotification(args);
                                break;
                            case REMINDER_SET:
                                addReminderSetNotification(args);
                                break;
                            case SHOW_LIKED:
                                addShowLikedNotification(args);
                                break;
                            // Every NotificationType constant has its own case, so this branch
                            // does nothing for the current constants.
                            default:
                                break;
                            }
                        }
                    }
                });

        return true;
    }

    /**
     * Example: with MAX_NOTIFICATIONS at 2, three children leave the layout unchanged, while four
     * children remove the child at index 2 (childCount minus 2).
     */
    private void removeNotificationIfNeeded(LinearLayout parent) {
        int childCount = parent.getChildCount();
        if (childCount >= (MAX_NOTIFICATIONS + 2)) {
            ModalWindowController.INSTANCE.removeNotificationView(parent, childCount - 2);
        }
    }

    /**
     * Delays when the activity is finishing, when a ViggleBaseActivity reports it is paused, or
     * when any registered callback refuses, checked in that order.
     */
    private boolean shouldDelayNotifications(Activity activity) {
        if (activity.isFinishing()) {
            return true;
        }

        if (activity instanceof ViggleBaseActivity &&
                ((ViggleBaseActivity) activity).isPaused()) {
            return true;
        }

        if (mCallbacks != null) {
            // Null entries in the callback list are skipped, so they never cause a delay.
            for (Callback callback : mCallbacks) {
                if (callback != null && !callback.canShowTimedNotifications()) {
                    return true;
                }
            }
        }

        return false;
    }
}
