/*
 * Turns a request's finish callbacks into a one-time hand-off to a weakly held shows-data
 * listener, then lets subclasses process the data. On success, the listener gets the data if it is
 * still reachable, and processData runs whether or not a listener exists. On failure, the listener
 * reference is always dropped, and with no live listener nothing else happens. A 404 client error
 * or a force-update counts as having no data, so the listener gets null and processData(null)
 * runs; any other error reaches the listener as reason and action text built by subclasses.
 */
package com.cydalor.viggle.controller.shows;

import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.Data;

abstract class ShowsAPICallback<T extends Data> implements OnRequestFinishedListener<T>{

	private static final String LOG_TAG = "ShowsAPICallback";

	private ViggleWeakReference<ShowsController.OnShowsDataAvailableListener<T>> mOnShowsDataAvailableListenerRef = null;

	void setOnShowsDataAvailableListener(ShowsController.OnShowsDataAvailableListener<T> onShowsDataAvailableListener){
		// Any earlier listener is released first, so one callback is tied to only one listener at
		// a time.
		if(mOnShowsDataAvailableListenerRef != null){
			mOnShowsDataAvailableListenerRef.clear();
			mOnShowsDataAvailableListenerRef = null;
		}
		// Setting this to null is useless as we are in the null case any ways.
		if(onShowsDataAvailableListener != null){
			mOnShowsDataAvailableListenerRef = new ViggleWeakReference<>(onShowsDataAvailableListener);
		}
	}

	protected abstract void processData(T data);

	protected abstract String getErrorReason(ErrorType errorType, String errorMessage);

	protected abstract String getErrorAction(ErrorType errorType);

	@Override
	public void onSuccess(T data, String message) {
		ShowsController.OnShowsDataAvailableListener<T> onShowsDataAvailableListener = null;
		if(mOnShowsDataAvailableListenerRef != null){
			onShowsDataAvailableListener = mOnShowsDataAvailableListenerRef.get();
		}
		if(onShowsDataAvailableListener != null){
			onShowsDataAvailableListener.onShowsDataAvailable(data);
			mOnShowsDataAvailableListenerRef.clear();
		}
		// Dropping the reference makes delivery one-shot: a repeated onSuccess would still call
		// processData but notify nobody.
		mOnShowsDataAvailableListenerRef = null;
		processData(data);
	}

	@Override
	public void onFailure(ErrorType errorType, PerkResponse<T> errorResponse) {
		ShowsController.OnShowsDataAvailableListener<T> onShowsDataAvailableListener = null;
		if(mOnShowsDataAvailableListenerRef != null){
			onShowsDataAvailableListener = mOnShowsDataAvailableListenerRef.remove();
		}
		mOnShowsDataAvailableListenerRef = null;
		if(onShowsDataAvailableListener == null){
			return;
		}
		if((errorType == ErrorType.CLIENT_ERROR && errorType.getResponseCode() == 404)
				||(errorType == ErrorType.FORCE_UPDATE)){
			// User does not have last checked in show details at all.
			ViggleLog.w(LOG_TAG, "User has not checked into any song yet.");
			onShowsDataAvailableListener.onShowsDataAvailable(null);
			processData(null);
			return;
		}
		String errorMessage = null;
		// With no error response, subclasses get a null message to build the reason from.
		if(errorResponse != null){
			errorMessage = errorResponse.getMessage();
		}
		String errorReason = getErrorReason(errorType, errorMessage);
		String errorAction = getErrorAction(errorType);
		onShowsDataAvailableListener.onShowsFetchError(errorReason, errorAction);
	}


}
