package com.cydalor.viggle.modals;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.reference.WeakReferenceList;
import com.cydalor.viggle.transition.ExpandCollapseTransition;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.R;

import java.util.Iterator;

/**
 * Controls the single popup window used by the modal popups.
 * <p/>
 * Use the method {@link ModalWindowController#getPopupWindowContentView()} to get
 * the content view for the already showing the popup. Then attach your notification
 * view on top of it. Use {@link ModalWindowController#addOnPopupVisibilityChangedListener(OnPopupVisibilityChangedListener, OnReadyForAddingNewPopupVisibilityChangedListenersListener)}
 * to register for listener.
 */
public enum ModalWindowController implements PopupWindow.OnDismissListener {
	/**
	 * Single shared popup window. It is either a dimmed full-screen window or a non-dimmed strip
	 * whose height is adjusted as views are added and removed.
	 */
	INSTANCE;

	public interface OnPopupVisibilityChangedListener {

		void onPopupShown();

		void onPopupDismissed(Iterator<OnPopupVisibilityChangedListener> iterator, boolean byUserAction);

	}

	public interface OnReadyForAddingNewPopupVisibilityChangedListenersListener {

		void onReadyForAddingNewPopupVisibilityChangedListeners();

	}

	private static final String TAG = "ModalWindowController";

	private PopupWindow mPopupWindow = null;
	private WeakReferenceList<OnPopupVisibilityChangedListener> mOnPopupVisibilityChangedListeners = null;
	/**
	 * Holds only one pending listener; a later deferral replaces an earlier one.
	 */
	private ViggleWeakReference<OnReadyForAddingNewPopupVisibilityChangedListenersListener> mOnReadyForAddingNewPopupVisibilityChangedListenersListener = null;

	/**
	 * Whether the popup window is shown full screen with a dimmed background.
	 */
	private boolean mHasDimBackground = false;
	/**
	 * To disable concurrent modification of {@link ModalWindowController#mOnPopupVisibilityChangedListeners}
	 * field
	 */
	private boolean mIsModifyingPopupVisibilityChangedListenersList = false;

	/**
	 * To store the reason of dismissing the modal. It is picked up and reset by the
	 * notifyListeners method so that all the listeners are aware of what it is.
	 */
	private boolean mIsModalDismissingBecauseOfUserAction = false;

	void addNotificationView(View view) {
		addNotificationView(view, 0);
	}

	void addNotificationView(View view, int minNotificationHeight) {
		LinearLayout content = getPopupWindowContentView();
		int spec = View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY);

		// A spacer is inserted at index 0 and then the view at index 0, so each view sits right
		// above its spacer. removeNotificationView relies on this order.
		View dummyView = LayoutInflater.from(content.getContext()).inflate(R.layout.spacer_view, content, false);
		if (!mHasDimBackground) {
			int spacerHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, content.getResources().getDisplayMetrics());
			// Non-dimmed only: the popup grows by the 1dp spacer height before the view is
			// measured.
			dummyView.measure(spec, View.MeasureSpec.makeMeasureSpec(spacerHeightPx, View.MeasureSpec.EXACTLY));

			mPopupWindow.update(mPopupWindow.getWidth(), mPopupWindow.getHeight() + dummyView.getMeasuredHeight());
		}

		content.addView(dummyView, 0);

		if (!mHasDimBackground) {
			view.measure(spec, View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.UNSPECIFIED));
			// The minimum applies to the whole popup height. For example, a 2px popup with a 150px
			// view becomes 152px, or 200px with a minimum of 200.
			int measuredHeight = Math.max(mPopupWindow.getHeight() + view.getMeasuredHeight(), minNotificationHeight);
			mPopupWindow.update(mPopupWindow.getWidth(), measuredHeight);
		}

		// Pivot at the top edge so scaling runs from the top.
		view.setPivotY(0);
		content.addView(view, 0);
	}

	/**
	 * Adds a listener for the visibility of the popup. While the listeners are being
	 * notified, the listener is not added; the other listener is kept instead and told
	 * once new listeners can be added.
	 *
	 * @param listener listener to add
	 * @param otherEventListener listener to tell when new listeners can be added
	 * @return <tt>true</tt> if the Listener was added, <tt>false</tt> if it was not and
	 *          the other callback has been utilized instead.
	 */
	public boolean addOnPopupVisibilityChangedListener(OnPopupVisibilityChangedListener listener,
													   OnReadyForAddingNewPopupVisibilityChangedListenersListener otherEventListener)
	{
		// Adding during notifyListeners would change the list being iterated. Instead the other
		// listener is kept and told after a dismissal notification.
		if (mIsModifyingPopupVisibilityChangedListenersList) {
			if (otherEventListener != null) {
				mOnReadyForAddingNewPopupVisibilityChangedListenersListener = new ViggleWeakReference<>(otherEventListener);
			}

			return false;

		} else {
			if (mOnPopupVisibilityChangedListeners == null) {
				mOnPopupVisibilityChangedListeners = new WeakReferenceList<>();
			}

			synchronized (mOnPopupVisibilityChangedListeners) {
				mOnPopupVisibilityChangedListeners.addReferrence(listener);
			}

			return true;
		}
	}

	/**
	 * Provide whether the user pressed on something or not.
	 *
	 * @param byUserAction whether the popup is dismissed because of a user action
	 */
	void dismissPopupWindow(boolean byUserAction) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			try {
				// Set before dismiss() because onDismiss reads it through notifyListeners, which
				// then resets it to false.
				mIsModalDismissingBecauseOfUserAction = byUserAction;
				mPopupWindow.dismiss();
			} catch (IllegalArgumentException e) {
				ViggleLog.logErrorWithCause(TAG, "Error while dismissing popup window.", e);
			}
		}
	}

	LinearLayout getPopupWindowContentView() {
		if (mPopupWindow == null) {
			ViggleLog.e(TAG, "We do not have a valid instance of popup window.");
			return null;
		}

		View contentView = mPopupWindow.getContentView();
		return (contentView != null && contentView instanceof LinearLayout) ? (LinearLayout) contentView : null;
	}

	boolean isPopupWindowVisible(boolean hasDimBackground) {
		return mPopupWindow != null && mPopupWindow.isShowing() && hasDimBackground == mHasDimBackground;
	}

	void removeNotificationView(ViewGroup container, int positionToRemove) {
		int childCount = container.getChildCount();

		// The index needs a spacer after it. With 4 children, only positions below 3 are accepted.
		if (positionToRemove >= (childCount - 1)) {
			ViggleLog.e(TAG, "Received invalid index position to remove the view");

		} else {
			View dummyView = container.getChildAt(positionToRemove + 1);

			// The spacer is removed in both modes; the popup is shrunk right away only in non-dimmed mode.
			int spacerHeight = dummyView.getHeight();
			container.removeViewAt(positionToRemove + 1);
			if (!mHasDimBackground) {
				mPopupWindow.update(mPopupWindow.getWidth(), mPopupWindow.getHeight() - spacerHeight);
			}

			LayoutTransition layoutTransition = container.getLayoutTransition();
			// The delay covers both disappearing animations, so the popup shrinks or closes only
			// after they finish.
			long totalTransitionDuration = layoutTransition.getDuration(LayoutTransition.DISAPPEARING) +
					layoutTransition.getDuration(LayoutTransition.CHANGE_DISAPPEARING);

			View viewToRemove = container.getChildAt(positionToRemove);

			if (viewToRemove != null) {
				int height = viewToRemove.getHeight();
				container.removeViewAt(positionToRemove);

				// The popup is closed only when nothing is left in the container.
				boolean shouldDismissPopupWindow = container.getChildCount() == 0;
				container.postDelayed(new OnNotificationViewRemoved(height, shouldDismissPopupWindow), totalTransitionDuration);
			}

		}
	}

	void showPopupWindow(Activity activity, final boolean hasDimBackground) {
		// Focus, touch and layout mode are set only when the window is created. A reused window
		// keeps them, while mHasDimBackground follows the argument.
		if (mPopupWindow == null) {
			createPopupWindow(activity, hasDimBackground);
		}

		mHasDimBackground = hasDimBackground;

		synchronized (mPopupWindow) {
			mPopupWindow.setOnDismissListener(this);
			final View contentView = activity.findViewById(android.R.id.content);

			// Posted so the content view is laid out and its screen location is valid.
			contentView.post(new Runnable() {
				@Override
				public void run() {
					int[] location = new int[2];
					contentView.getLocationOnScreen(location);

					if (hasDimBackground) {
						// showAtLocation needs the view's window token; without one nothing is
						// shown.
						if (!ViewCompat.isAttachedToWindow(contentView)) {
							// The content view is not attached to a window, so the popup
							// cannot be shown on it
							return;
						}
						try {
							mPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);

						} catch (WindowManager.BadTokenException e) {
							ViggleLog.logErrorWithCause(TAG, "Error while showing popup window", e);
							return;
						}

						int paddingTop = getActionBarHeight(contentView.getContext());
						View contentViewForPopupWindow = getPopupWindowContentView();

						// Above Lollipop, the padding is the action bar height alone; otherwise
						// the content view's screen top is added. For example, bar 168 and top 72
						// give 168 or 240. Without an action bar size, the padding is 72.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
							// Above Lollipop the action bar height alone is used as top padding
							paddingTop = paddingTop > 0 ? (paddingTop) : location[1];

						} else {
							paddingTop = paddingTop > 0 ? (paddingTop + location[1]) : location[1];
						}
						contentViewForPopupWindow.setPadding(contentViewForPopupWindow.getPaddingLeft(),
								paddingTop, contentViewForPopupWindow.getPaddingRight(),
								contentViewForPopupWindow.getPaddingBottom());

					} else {
						// A non-dimmed window is placed at the content view's top-left on screen.
						mPopupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
					}
				}
			});
			// Listeners hear onPopupShown right away, before the posted show runs and even if it
			// is skipped.
			notifyListeners(true, false);
		}
	}

	@Override
	public void onDismiss() {
		// The window is dropped so the next show creates a fresh one with the new mode.
		if (mPopupWindow != null) {
			synchronized (mPopupWindow) {
				mPopupWindow.setOnDismissListener(null);
			}
			mPopupWindow = null;
		}

		notifyListeners(false, true);
	}

	/**
	 * Shrinks the popup window after a notification view is removed and dismisses it
	 * when no view is left.
	 */
	private class OnNotificationViewRemoved implements Runnable {

		private final int mViewToRemoveHeight;
		private final boolean mShouldDismissPopupWindow;

		public OnNotificationViewRemoved(int viewHeight, boolean shouldDismissPopupWindow) {
			this.mViewToRemoveHeight = viewHeight;
			this.mShouldDismissPopupWindow = shouldDismissPopupWindow;
		}

		@Override
		public void run() {
			if (!mHasDimBackground && mPopupWindow != null) {
				mPopupWindow.update(mPopupWindow.getWidth(), mPopupWindow.getHeight() - mViewToRemoveHeight);
			}

			if (mShouldDismissPopupWindow) {
				dismissPopupWindow(false);
			}
		}
	}

	private int getActionBarHeight(Context context) {
		int[] attribute = new int[]{R.attr.actionBarSize};
		TypedArray a = context.getTheme().obtainStyledAttributes(attribute);
		// -1 when the theme has no action bar size; callers treat values of 0 or less as no action
		// bar.
		int actionBarHeight = a.getDimensionPixelSize(0, -1);
		a.recycle();

		return actionBarHeight;
	}

	@SuppressLint("InflateParams")
	private void createPopupWindow(Activity activity, boolean hasDimBackground) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// No root, so the layout's own size params are ignored; the window layout mode sets the
		// size.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.modal_content_view, null, false);
		view.setLayoutTransition(new ExpandCollapseTransition());

		if (hasDimBackground) {
			view.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.dim_background, null));
		}

		mPopupWindow = new PopupWindow(view);
		// A dimmed window takes focus and key input. A non-dimmed one does not, and is told of
		// touches outside it.
		mPopupWindow.setFocusable(hasDimBackground);
		mPopupWindow.setOutsideTouchable(!hasDimBackground);
		// A non-dimmed window starts at zero height and grows through update() as views are added.
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, hasDimBackground ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
	}

	private void notifyListeners(boolean isShowing, boolean isDismissing) {
		if (mOnPopupVisibilityChangedListeners == null || mOnPopupVisibilityChangedListeners.isEmpty()) {
			return;
		}

		synchronized (mOnPopupVisibilityChangedListeners) {
			// While this is set, new listeners are deferred; listeners may remove themselves only
			// through the iterator.
			mIsModifyingPopupVisibilityChangedListenersList = true;
			Iterator<OnPopupVisibilityChangedListener> notificationModalIterator = mOnPopupVisibilityChangedListeners.iterator();

			// The reason is read and reset once per notification, so a later dismissal does not
			// inherit it.
			boolean dismissedBecauseOfUserAction = mIsModalDismissingBecauseOfUserAction;
			mIsModalDismissingBecauseOfUserAction = false;

			while (notificationModalIterator.hasNext()) {
				OnPopupVisibilityChangedListener listener = notificationModalIterator.next();

				// Entries from the weak list can be null and are skipped.
				if (listener != null) {
					if (isShowing) {
						listener.onPopupShown();
					}

					if (isDismissing) {
						listener.onPopupDismissed(notificationModalIterator, dismissedBecauseOfUserAction);
					}
				}
			}

			mIsModifyingPopupVisibilityChangedListenersList = false;

			if (isDismissing) {
				// The pending listener is taken and cleared, so it is told only once, after a
				// dismissal.
				OnReadyForAddingNewPopupVisibilityChangedListenersListener onReadyForAddingNewListenersListener = mOnReadyForAddingNewPopupVisibilityChangedListenersListener != null ?
						mOnReadyForAddingNewPopupVisibilityChangedListenersListener.remove(): null;
				mOnReadyForAddingNewPopupVisibilityChangedListenersListener = null;

				if (onReadyForAddingNewListenersListener != null) {
					onReadyForAddingNewListenersListener.onReadyForAddingNewPopupVisibilityChangedListeners();
				}
			}
		}
	}

}
