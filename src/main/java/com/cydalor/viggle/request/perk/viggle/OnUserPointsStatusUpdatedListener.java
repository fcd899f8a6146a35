/*
 * Wraps a caller's listener for a points-conversion request so that the stored user's points
 * status is updated before the caller hears the result. On success it saves either the status
 * returned by the server or, when none came back, the cached user's status adjusted by the
 * response, then forwards to the original listener if that listener is still reachable. On failure
 * it drops the context and forwards the error unchanged. Both the context and the original
 * listener are held through ViggleWeakReference.
 */
package com.cydalor.viggle.request.perk.viggle;

import android.content.Context;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.points.ConvertPointsResponse;
import com.cydalor.viggle.model.perk.user.PointsStatus;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

@AnonymousClassAnnotation
class OnUserPointsStatusUpdatedListener implements OnRequestFinishedListener<ConvertPointsResponse> {
    private final ViggleWeakReference<Context> mContextRef;
    private final ViggleWeakReference<OnRequestFinishedListener<ConvertPointsResponse>> mOriginalListenerRef;

    OnUserPointsStatusUpdatedListener(final Context context, final OnRequestFinishedListener<ConvertPointsResponse> originalListener) {
        mContextRef = new ViggleWeakReference<Context>(context);
        // A null original listener is allowed; then no reference is made and nothing is forwarded.
        mOriginalListenerRef = (originalListener != null) ? new ViggleWeakReference<>(originalListener) : null;
    }

    @Override
    public void onSuccess(final ConvertPointsResponse convertPointsResponse, final String message) {
        // If the context is gone, the local save is skipped but the caller is still notified.
        final Context context = mContextRef.remove();
        if (context != null) {
            PointsStatus pointsStatus = convertPointsResponse.pointsStatus();
            // Fallback when the response carries no status: patch the cached user's status
            // instead.
            if (pointsStatus == null) {
                ViggleUser viggleUser = PerkUserController.INSTANCE.getViggleUser(context);
                pointsStatus = (viggleUser != null) ? viggleUser.getPointsStatus() : null;
                if (pointsStatus != null) {
                    // Example: 100 available perk points plus 25 earned gives 125, while the
                    // converted Viggle points are replaced by the response value rather than
                    // added.
                    pointsStatus.setAvailablePerkPoints(pointsStatus.getAvailablePerkPoints() + convertPointsResponse.getPerkPointsEarned());
                    pointsStatus.setVigglePointsConverted(convertPointsResponse.getVigglePointsConverted());
                }
            }
            if (pointsStatus != null) {
                PerkUserController.INSTANCE.saveUpdatedPointsStatus(context, pointsStatus);
            }
        }

        final OnRequestFinishedListener<ConvertPointsResponse> originalListener = (mOriginalListenerRef != null) ? mOriginalListenerRef.remove() : null;
        if (originalListener != null) {
            originalListener.onSuccess(convertPointsResponse, message);
        }
    }

    @Override
    public void onFailure(final ErrorType errorType, final PerkResponse<ConvertPointsResponse> response) {
        // The context is not needed on failure, so its reference is cleared.
        mContextRef.clear();
        final OnRequestFinishedListener<ConvertPointsResponse> originalListener = (mOriginalListenerRef != null) ? mOriginalListenerRef.remove() : null;
        if (originalListener != null) {
            originalListener.onFailure(errorType, response);
        }
    }
}
