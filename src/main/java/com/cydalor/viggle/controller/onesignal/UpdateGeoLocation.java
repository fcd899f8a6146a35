/*
 * Sets the "country" OneSignal tag from the API geo lookup. A non-empty country from a successful
 * lookup is sent directly. A failure or empty country makes it read the tags OneSignal already
 * holds. "unknown" is written only if no country tag exists, so an earlier real country is kept.
 */
package com.cydalor.viggle.controller.onesignal;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.model.perk.geo.Location;
import com.cydalor.viggle.request.perk.common.PerkAPIRequestController;
import com.onesignal.OneSignal;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@AnonymousClassAnnotation
class UpdateGeoLocation implements OneSignal.GetTagsHandler, OnRequestFinishedListener<Location> {
    private static final String LOG_TAG = OneSignalController.class.getSimpleName() + "_" +
            UpdateGeoLocation.class.getSimpleName();

    /**
     * Uses the application context so the pending request does not hold an activity.
     */
    void execute(Context context) {
        PerkAPIRequestController.INSTANCE.getGeoLocation(context.getApplicationContext(), this);
    }

    //region - Listener
    @Override
    public void onSuccess(Location location, String tag) {
        updateCountryOneSignalSegmentKey(location.getCountry());
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<Location> reason) {
        // A null country sends the flow to the existing-tags check instead of writing a value.
        updateCountryOneSignalSegmentKey(null);
    }

    @Override
    public void tagsAvailable(JSONObject tags) {
        // "unknown" is non-empty, so the call below sends it as a tag rather than asking for tags
        // again, which ends the cycle.
        if (tags == null) {
            updateCountryOneSignalSegmentKey("unknown");
            return;
        }

        final String country = tags.optString(SegmentKey.COUNTRY.name().toLowerCase(Locale.ENGLISH));
        // A country tag that is already present is left untouched.
        if (TextUtils.isEmpty(country)) {
            updateCountryOneSignalSegmentKey("unknown");
        }
    }
    //endregion

    private void updateCountryOneSignalSegmentKey(String country) {
        // Empty or null input never overwrites the tag; it triggers the tagsAvailable callback
        // instead.
        if (TextUtils.isEmpty(country)) {
            OneSignal.getTags(this);
            return;
        }

        try {
            final JSONObject tags = new JSONObject();
            tags.putOpt(SegmentKey.COUNTRY.name().toLowerCase(Locale.ENGLISH), country);
            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            PerkLogger.logError(LOG_TAG, "Error while updating country segment in OneSignal.");
        }
    }
}
