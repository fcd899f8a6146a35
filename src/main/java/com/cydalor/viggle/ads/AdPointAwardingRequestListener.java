/*
 * Handles the reply to a request that awards points for watching an ad. On success it stores the
 * returned points and passes any server message on. On failure it serializes the error response
 * with Gson and sends it as a tracked error. The context is held in a reference that is taken out
 * with remove() on either outcome, and if it is gone nothing is stored or tracked.
 */
package com.cydalor.viggle.ads;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.points.Award;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

/**
 * AdPointAwardingRequestListener - Listener for perk points awarding request.
 * 
 */
@AnonymousClassAnnotation
class AdPointAwardingRequestListener implements OnRequestFinishedListener<Award> {
	private static final String LOG_TAG = "AdPointAwardingRequestListener";
	private final ViggleWeakReference<Context> mContextRef;

	AdPointAwardingRequestListener(Context ctx) {
		mContextRef = new ViggleWeakReference<Context>(ctx);
	}

	/**
	 * Stores the awarded points. A non-empty message is passed on to notifyPointAwarding.
	 */
	@Override
	public void onSuccess(Award data, String message) {
		// remove() is used because each request finishes only once, so the context is not needed
		// afterwards.
		final Context context = mContextRef.remove();
		if (context == null) {
			ViggleLog.logError(LOG_TAG, "Context is not valid any more when points awarding request is finished");
			return;
		}
		PerkUserController.INSTANCE.updatePerkPoints(context, data.getPerkPoints());
		if (!TextUtils.isEmpty(message)) {
			PerkUserController.INSTANCE.notifyPointAwarding(context, message);
		}
	}

	@Override
	public void onFailure(ErrorType error, PerkResponse<Award> errorData) {
		// FORCE_UPDATE failures are not logged, but they are still tracked below.
		if (ErrorType.FORCE_UPDATE != error) {
			ViggleLog.logError(LOG_TAG, "Error while awarding points to the user for watching ad");
		}
		String errorDataJSON = null;
		if (errorData != null) {
			try {
				// If errorData is null or serializing fails, errorDataJSON stays null and the
				// message below shows the text "null".
				errorDataJSON = new Gson().toJson(errorData);
			} catch (JsonSyntaxException err) {
				ViggleLog.logError(LOG_TAG, "Error while converting JSON response for point awarding");
			}
		}

		final Context context = mContextRef.remove();
		if (context == null) {
			ViggleLog.logError(LOG_TAG, "Context is not valid any more when points awarding request is finished");
			return;
		}
		final String errorMsg = "Failure reason: " + error.name()
				+ "Response received for award points API: " + errorDataJSON;
		AnalyticsManager.getInstance(context).trackError(
				"invalid_perk_response",
				errorMsg, null);
	}

}
