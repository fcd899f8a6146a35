/*
 * Wraps a caller's listener for a request that returns a PerkUser so the user is stored locally
 * before the caller is told. On success it saves the user and updates its perk points through
 * PerkUserController when the context is still reachable, then forwards to the original listener.
 * On failure it clears the context reference and forwards the error.
 */
package com.cydalor.viggle.request.perk.viggle;

import android.content.Context;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

@AnonymousClassAnnotation
class OnUserUpdatedListener implements OnRequestFinishedListener<PerkUser> {
    private final ViggleWeakReference<Context> mContextRef;
    private final ViggleWeakReference<OnRequestFinishedListener<PerkUser>> mOriginalListenerRef;

    OnUserUpdatedListener(final Context context, final OnRequestFinishedListener<PerkUser> originalListener) {
        mContextRef = new ViggleWeakReference<Context>(context);
        // A null original listener is accepted; success and failure then only do the local work.
        mOriginalListenerRef = (originalListener != null) ? new ViggleWeakReference<>(originalListener) : null;
    }

    @Override
    public void onSuccess(final PerkUser perkUser, final String message) {
        final Context context = mContextRef.remove();
        if (context != null) {
            // Saving runs before forwarding, so the original listener is called after the stored
            // user is already updated.
            PerkUserController.INSTANCE.savePerkUser(context, perkUser);
            PerkUserController.INSTANCE.updatePerkPoints(context, perkUser);
        }

        final OnRequestFinishedListener<PerkUser> originalListener = (mOriginalListenerRef != null) ? mOriginalListenerRef.remove() : null;
        if (originalListener != null) {
            originalListener.onSuccess(perkUser, message);
        }
    }

    @Override
    public void onFailure(final ErrorType errorType, final PerkResponse<PerkUser> response) {
        mContextRef.clear();
        final OnRequestFinishedListener<PerkUser> originalListener = (mOriginalListenerRef != null) ? mOriginalListenerRef.remove() : null;
        if (originalListener != null) {
            originalListener.onFailure(errorType, response);
        }
    }
}
