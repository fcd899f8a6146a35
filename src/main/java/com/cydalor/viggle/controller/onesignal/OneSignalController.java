/*
 * Single shared wrapper around the OneSignal SDK. initialize starts the SDK so notifications that
 * arrive while the app is in the foreground are shown as system notifications and taps go to
 * OneSignalNotificationOpenedHandler. In production builds it removes the "is_test" tag; other
 * builds set it and turn on verbose logging. The update methods send user attributes as tags named
 * after lowercased SegmentKey constants, and the country tag is handed off to UpdateGeoLocation.
 */
package com.cydalor.viggle.controller.onesignal;

import android.content.Context;

import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.util.Constants;
import com.onesignal.OneSignal;
import com.jalsafen.util.PerkLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalController {

    public static final OneSignalController INSTANCE = new OneSignalController();
    private static final String LOG_TAG = OneSignalController.class.getSimpleName();

    public void initialize(Context context) {
        // The open handler keeps only a weak reference to this context.
        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(context))
                .init();

        // Both production modes count as live, so only they clear the test tag left behind by an
        // earlier test build.
        if (Constants.BuildMode.PROD == Constants.BUILD_MODE ||
                Constants.BuildMode.PROD_WITH_LOGS == Constants.BUILD_MODE) {
            OneSignal.deleteTag(SegmentKey.IS_TEST.name().toLowerCase(Locale.ENGLISH));
        } else {
            // Not a production build. That's why set this flag.
            OneSignal.sendTag(SegmentKey.IS_TEST.name().toLowerCase(Locale.ENGLISH),
                    Boolean.toString(true));

            // Verbose logging only for non-production builds.
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        }
    }

    public void updateUserDetailsSegments(PerkUser perkUser) {
        final JSONObject tags = new JSONObject();
        try {
            // Age comes from the ViggleUser when one exists, otherwise from the PerkUser; gender
            // is read only from the ViggleUser.
            final ViggleUser viggleUser = perkUser.getViggleUser();

            final Long age = viggleUser != null ? viggleUser.getAge() : perkUser.getAge();
            // JSONObject.putOpt skips null values, so a missing age or UUID leaves that tag out
            // instead of sending null.
            tags.putOpt(SegmentKey.AGE.name().toLowerCase(Locale.ENGLISH), age);
            tags.putOpt(SegmentKey.GENDER.name().toLowerCase(Locale.ENGLISH), getGender(viggleUser));
            tags.putOpt(SegmentKey.USER_UUID.name().toLowerCase(Locale.ENGLISH), perkUser.getUUID());
            tags.putOpt(SegmentKey.AVAILABLE_POINTS.name().toLowerCase(Locale.ENGLISH),
                    perkUser.getAvailablePerkPoints());
            tags.putOpt(SegmentKey.POINTS_REDEEMED.name().toLowerCase(Locale.ENGLISH),
                    perkUser.getRedeemedPerkPoints());
            // Marks that this user's profile tags have been sent at least once.
            tags.putOpt(SegmentKey.SEGMENTS_DEFINED.name().toLowerCase(Locale.ENGLISH), Boolean.TRUE);
        } catch (JSONException e) {
            PerkLogger.logErrorWithCause(LOG_TAG, "Error while updating user details with one signal", e);
        }

        // Sent outside the try, so if a put fails, the tags added before the failure are still
        // sent.
        OneSignal.sendTags(tags);
    }

    /**
     * Sends only the two point totals, for changes that touch nothing else.
     */
    public void updatePointsSegments(PerkUser perkUser) {
        final JSONObject tags = new JSONObject();
        try {
            tags.putOpt(SegmentKey.AVAILABLE_POINTS.name().toLowerCase(Locale.ENGLISH),
                    perkUser.getAvailablePerkPoints());
            tags.putOpt(SegmentKey.POINTS_REDEEMED.name().toLowerCase(Locale.ENGLISH),
                    perkUser.getRedeemedPerkPoints());
        } catch (JSONException e) {
            PerkLogger.logErrorWithCause(LOG_TAG, "Error while updating points segments with one signal", e);
        }

        OneSignal.sendTags(tags);
    }

    /**
     * Country lookup runs asynchronously in a new UpdateGeoLocation for each call.
     */
    public void updateUserLocationSegment(Context context) {
        new UpdateGeoLocation().execute(context);
    }

    private OneSignalController() {

    }

    /**
     * Returns "male" or "female" from the enum name, and "unknown" for a missing user, a null
     * gender or any other value.
     */
    private String getGender(ViggleUser viggleUser) {
        if (viggleUser == null) {
            return "unknown";
        }

        final Gender gender = viggleUser.getGender();
        if (gender != null) {
            switch (gender) {
                case MALE:
                case FEMALE:
                    return gender.name().toLowerCase(Locale.ENGLISH);
            }
        }

        return "unknown";
    }
}
