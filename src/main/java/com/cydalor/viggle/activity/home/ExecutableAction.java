/*
 * Base for actions that HomeActivity can run. Each one holds its HomeActivityAction, a flag saying
 * whether a follow-up action should run, and a weakly held completion listener. Subclasses
 * implement execute, then call notifyActionCompleteEvent, which reports the action and flag to the
 * listener once and then forgets it.
 */
package com.cydalor.viggle.activity.home;

import com.jalsafen.util.reference.PerkWeakReference;

abstract class ExecutableAction {

	private HomeActivityAction mAction = null;
	private boolean mShouldExecuteNextAction = false;
	/**
	 * Held weakly so a pending action does not keep its listener alive.
	 */
	private PerkWeakReference<OnHomeActivityActionCompletedListener> mOnHomeActivityActionCompletedListenerRef = null;

	abstract void execute(HomeActivity homeActivity);

	HomeActivityAction getAction() {
		return mAction;
	}

	void setAction(HomeActivityAction action) {
		mAction = action;
	}

	void setShouldExecuteNextAction(boolean shouldExecuteNextAction) {
		mShouldExecuteNextAction = shouldExecuteNextAction;
	}

	void setOnHomeActivityActionCompletedListener(OnHomeActivityActionCompletedListener onHomeActivityActionCompletedListener) {
		mOnHomeActivityActionCompletedListenerRef = new PerkWeakReference<>(onHomeActivityActionCompletedListener);
	}

	/**
	 * The reference field is cleared before the callback, so a repeated call reports nothing
	 * unless a listener is set again; a listener already collected is skipped.
	 */
	void notifyActionCompleteEvent() {
		OnHomeActivityActionCompletedListener onHomeActivityActionCompletedListener = null;
		if(mOnHomeActivityActionCompletedListenerRef != null) {
			onHomeActivityActionCompletedListener = mOnHomeActivityActionCompletedListenerRef.remove();
		}
		mOnHomeActivityActionCompletedListenerRef = null;
		if(onHomeActivityActionCompletedListener != null) {
			onHomeActivityActionCompletedListener.onActionCompleted(mAction, mShouldExecuteNextAction);
		}
	}
}
