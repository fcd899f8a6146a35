package com.cydalor.viggle.ads;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.util.ViggleLog;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ad is delivered to the app as a NativeCustomTemplateAd, which does not allow storing any
 * app specific attribute with the ad object. The app needs to keep some attributes with the
 * downloaded ads which are used to display and play the ad and to assign points for it.
 * This model class holds all the ad attributes used by the rest of the app for ad display,
 * playback, assigning points and maintaining/changing the ad state. It constructs itself from
 * the NativeCustomTemplateAd knowing the fields of the ad.
 */
public class AdModel implements Parcelable {
    private final NativeCustomTemplateAd mNativeCustomTemplateAd;
    private final int mAdEngagementId;
    private final int mMaxPoints;
    private AdType mAdType;
    private AdType.TPANType mTPANType;
    private final AdType.VAPPType mVAPPType;
    private final String mVideoUrl;
    private final String mHTMLUrl;
    private final List<String> mAdShownPixelURLs;
    private final List<String> mAdStartPixelURLs;
    private final List<String> mAdFinishPixelURLs;
    private final String mSliderAdCopy;
    private final Uri mSliderAdLogoURL;
    private final Uri mBannerAdImageURL;
    private int mAssignPoints = 0;
    private TPANAdCategory mTPANAdCategory = null;
    private String mTmsId;

    /**
     * Enum defines the various states that an ad can go through.
     * The states have sequence mentioned so that through programming it can be ensure that ad
     * cannot be transition from a state to a state where corresponding enum value does not have
     * incremental sequence value of one greater than the sequence of current state.
     */
    public enum AdState {
        AD_DOWNLOADED(0),
        AD_VIEWED(1),
        AD_CLICKED(2),
        AD_STARTED(3),
        AD_FINISHED(4),
        /**
         * Shares sequence 4 with AD_FINISHED, so either one can follow AD_STARTED(3). Neither can
         * follow the other, since their difference is 0, and no state can follow them.
         */
        AD_PLAY_CANCELLED(4);
        public int state;

        AdState(final int state) {
            this.state = state;
        }
    }

    private AdState mCurrentAdState = AdState.AD_DOWNLOADED;

    /**
     * Construct Ad model using ad mobile partner's NativeCustomTemplateAd object.
     *
     * @param nativeCustomTemplateAd ad mobile partner's NativeCustomTemplateAd object to parse to
     *                               construct current Ad object
     */
    public AdModel(final NativeCustomTemplateAd nativeCustomTemplateAd, final boolean hasHTML) throws IllegalArgumentException {
        mNativeCustomTemplateAd = nativeCustomTemplateAd;
        mAdEngagementId = getAdEngagementId(nativeCustomTemplateAd);
        mMaxPoints = getPoints(nativeCustomTemplateAd);
        // The type must be read before the TPAN and VAPP sub types and before the URL checks,
        // because all of them branch on mAdType.
        mAdType = getAdType(nativeCustomTemplateAd);
        mTPANType = getTPANType(nativeCustomTemplateAd, mAdType);
        mVAPPType = getVAPPType(nativeCustomTemplateAd, mAdType);
        mHTMLUrl = getStringValue(nativeCustomTemplateAd, "HTMLURL");
        // An HTML ad may omit its URL only when hasHTML is true. VAPP and CPI ads always need one.
        // mAdType.name() is reached only when one of the type comparisons matched, so it is never
        // called on null.
        if (TextUtils.isEmpty(mHTMLUrl) && ((AdType.VAPP == mAdType)
                || (AdType.HTML == mAdType && !hasHTML)
                || (AdType.CPI == mAdType))) {
            throw new IllegalArgumentException("HTML URL for Ad is not provided for ad type:" + mAdType.name());
        }
        mVideoUrl = getStringValue(nativeCustomTemplateAd, "VideoURL");
        // A video URL is required for VIDEO, VAST and NIELSEN ads, and for VAPP ads only when
        // their sub type is VIDEO.
        if (TextUtils.isEmpty(mVideoUrl) && ((AdType.VIDEO == mAdType) || (AdType.VAST == mAdType)
                || (AdType.NIELSEN == mAdType) || ((AdType.VAPP == mAdType) &&
                (AdType.VAPPType.VIDEO == mVAPPType)))) {
            throw new IllegalArgumentException("Video URL for Ad is not provided for ad type:"
                    + mAdType.name());
        }
        // Each list is null when the ad has no non-empty asset with that prefix.
        mAdShownPixelURLs = getPixelURLs(nativeCustomTemplateAd, "View");
        mAdStartPixelURLs = getPixelURLs(nativeCustomTemplateAd, "Start");
        mAdFinishPixelURLs = getPixelURLs(nativeCustomTemplateAd, "Finish");
        mSliderAdCopy = getStringValue(nativeCustomTemplateAd, "SliderCopy");
        mSliderAdLogoURL = getImageUrl(nativeCustomTemplateAd, "SliderImage");
        mBannerAdImageURL = getImageUrl(nativeCustomTemplateAd, "PhoneImage");
        mTmsId = getStringValue(nativeCustomTemplateAd, "TMSID");
        // Points start at the maximum. setAssignPoints may later lower them.
        mAssignPoints = mMaxPoints;
        // Repeated so the constructor alone fixes the starting state, whatever the field
        // initializer says.
        mCurrentAdState = AdState.AD_DOWNLOADED;
    }

    /**
     * Get the engagement id of the ad.
     *
     * @return Engagement id of the ad.
     */
    public int getAdEngagementId() {
        return mAdEngagementId;
    }

    /**
     * Get the list of pixel URLs of the ad when ad finished completely.
     *
     * @return Get list of pixel URLs of the ad when ad finished competely.
     */
    public List<String> getAdFinishPixelURLs() {
        return mAdFinishPixelURLs;
    }

    /**
     * Get the list of pixel URLs of the ad which are fired when the ad is shown on the screen to
     * the user.
     *
     * @return Get the list of pixel URLs of the ad. Null or empty list if no pixels are provided.
     */
    public List<String> getAdShownPixelURLs() {
        return mAdShownPixelURLs;
    }

    /**
     * Get list of pixel URLs of the ad when ad is started.
     *
     * @return Get list of pixel URLs of the ad when ad is started.
     */
    public List<String> getAdStartPixelURLs() {
        return mAdStartPixelURLs;
    }

    /**
     * Get the ad type of the ad.
     *
     * @return Ad type of the ad.
     */
    public AdType getAdType() {
        return mAdType;
    }

    /**
     * Get the points assigned to the ad. This can be less than the maximum points if user does not
     * watch/use the ad fully.
     *
     * @return Get the points assigned to the ad.
     */
    public int getAssignPoints() {
        return mAssignPoints;
    }

    /**
     * Get the banner image url of the ad, taken from the image of the NativeCustomTemplateAd.
     *
     * @return Image URL of the ad.
     */
    public Uri getBannerAdImageURL() {
        return mBannerAdImageURL;
    }

    /**
     * Get the current Ad State. This can be change to set appropriate state by calling updateAdState
     * method.
     *
     * @return Current Ad state of the ad.
     */
    public AdState getCurrentAdState() {
        return mCurrentAdState;
    }

    /**
     * Get the HTML URL of the ad.
     *
     * @return HTML URL of the ad.
     */
    public String getHTMLUrl() {
        return mHTMLUrl;
    }

    /**
     * Get the maximum points associated with the ad for viewing/using it completely.
     *
     * @return Get the maximum points associated with the ad.
     */
    public int getMaxPoints() {
        return mMaxPoints;
    }

    /**
     * Get the NativeCustomTemplateAd object with which this ad model is constructed.
     *
     * @return Get the NativeCustomTemplateAd object with which this ad model is constructed. Null
     * if the model was restored from a parcel.
     */
    public NativeCustomTemplateAd getNativeCustomTemplateAd() {
        return mNativeCustomTemplateAd;
    }

    /**
     * Get the slider ad copy of the ad.
     *
     * @return Get the slider ad copy of the ad.
     */
    public String getSliderAdCopy() {
        return mSliderAdCopy;
    }

    /**
     * Get the slider ad logo URL of the ad.
     *
     * @return Get the slider ad logo URL of the ad.
     */
    public Uri getSliderAdLogoURL() {
        return mSliderAdLogoURL;
    }

    /**
     * Get the TMS ID of the ad.
     *
     * @return The TMS ID of the ad. Null/Empty if TMS ID is not set.
     */
    public String getTmsId() {
        return mTmsId;
    }

    /**
     * Get the TPAN sub type of the ad.
     *
     * @return TPAN sub type of the ad.
     */
    public AdType.TPANType getTPANType() {
        return mTPANType;
    }

    /**
     * Get the TPAN ad category of the ad.
     *
     * @return TPAN ad category of the ad.
     */
    public TPANAdCategory getTPANAdCategory() {
        return mTPANAdCategory;
    }

    /**
     * Set the TPAN ad category of the ad.
     *
     * @param TPANAdCategory TPAN ad category of the ad.
     */
    public void setTPANAdCategory(final TPANAdCategory TPANAdCategory) {
        mTPANAdCategory = TPANAdCategory;
    }

    /**
     * Get the VA++ application ad sub type.
     *
     * @return Ad VA++ application sub type.
     */
    public AdType.VAPPType getVAPPType() {
        return mVAPPType;
    }

    /**
     * Get the video URL of the ad.
     *
     * @return Get the video URL of the ad.
     */
    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Assign the specified number of points to the ad for user viewing/interacting with the ad.
     *
     * @param assignPoints Number of points to award the user for viewing/using the ad.
     */
    public void setAssignPoints(final int assignPoints) throws IllegalArgumentException {
        // Equal to the maximum is accepted. Only values above it are rejected.
        if (assignPoints > mMaxPoints) {
            throw new IllegalArgumentException("Trying to assign more points then what can be " +
                    "allotted for watching Ad completely. Assign points:" + assignPoints +
                    "\tMaximum assign points:" + mMaxPoints);
        }
        mAssignPoints = assignPoints;
    }

    /**
     * Set the TMS ID of the ad, unless one is already associated with it.
     *
     * @param tmsId TMS ID of the ad.
     */
    public void setTmsId(final String tmsId) {
        // The first non-empty TMS ID is kept. Later calls are logged and ignored, but a null or
        // empty ID can still be replaced.
        if (TextUtils.isEmpty(mTmsId)) {
            mTmsId = tmsId;
        } else {
            ViggleLog.logError("AdModel", "TMS ID is already associated with the ad. We are trying to add it again.");
        }
    }

    /**
     * Update the ad state once user complete certain actions with the ad. Ad cannot go from one
     * state to non sequential state, i.e. any of the state between the two states are skipped.
     *
     * @param newAdState New state of the ad once user complete certain action with the ad.
     * @return True once the ad state is updated; an exception is thrown otherwise.
     */
    public boolean updateAdState(final AdState newAdState) throws IllegalArgumentException {
        // Only a step of exactly +1 passes. For example DOWNLOADED(0) to CLICKED(2) is a step of 2
        // and throws. Repeating the current state is 0 and going back is negative, so both also
        // throw.
        if ((newAdState.state - mCurrentAdState.state) != 1) {
            throw new IllegalArgumentException("Ad cannot go to new state. Current state:"
                    + mCurrentAdState + "\t New state:" + newAdState + " for admin ID:"
                    + mAdEngagementId);
        }
        ViggleLog.d("AdModel", "Updating ad state from:" + mCurrentAdState +
                "\t to:" + newAdState + " for admin ID:" + mAdEngagementId);
        // Reached only after the check, so the state never skips or moves backwards.
        mCurrentAdState = newAdState;
        return true;
    }

    /**
     * Set the ad type of the ad, overriding the one read from the NativeCustomTemplateAd.
     *
     * @param adType Set the ad type of the ad.
     */
    public void setAdType(final AdType adType) {
        // No URL or sub type check is re-run, and mTPANType and mVAPPType keep their old values.
        mAdType = adType;
    }

    /**
     * Set the TPAN sub type of the ad, overriding the one read from the NativeCustomTemplateAd.
     *
     * @param tpanAdType TPAN sub type of the ad.
     */
    public void setTPANType(final AdType.TPANType tpanAdType) {
        mTPANType = tpanAdType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in AdModel(Parcel) exactly. Reordering or
        // adding a field on only one side shifts every later read. mNativeCustomTemplateAd is not
        // written.
        dest.writeInt(mAdEngagementId);
        dest.writeInt(mMaxPoints);
        // Enums go through writeSerializable, so a null type or sub type survives the round trip
        // as null.
        dest.writeSerializable(mAdType);
        dest.writeSerializable(mTPANType);
        dest.writeSerializable(mVAPPType);
        dest.writeSerializable(mTPANAdCategory);
        dest.writeString(mVideoUrl);
        dest.writeString(mHTMLUrl);
        dest.writeStringList(mAdShownPixelURLs);
        dest.writeStringList(mAdStartPixelURLs);
        dest.writeStringList(mAdFinishPixelURLs);
        dest.writeString(mSliderAdCopy);
        dest.writeParcelable(mSliderAdLogoURL, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(mBannerAdImageURL, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(mAssignPoints);
        dest.writeSerializable(mCurrentAdState);
        dest.writeString(mTmsId);
    }

    /**
     * Required by Parcelable. It rebuilds the model through the private parcel constructor.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };

    /**
     * Used only by CREATOR. The reads mirror writeToParcel field for field.
     */
    private AdModel(final Parcel inParcel) {
        mAdEngagementId = inParcel.readInt();
        mMaxPoints = inParcel.readInt();
        mAdType = (AdType) inParcel.readSerializable();
        mTPANType = (AdType.TPANType) inParcel.readSerializable();
        mVAPPType = (AdType.VAPPType) inParcel.readSerializable();
        mTPANAdCategory = (TPANAdCategory) inParcel.readSerializable();
        mVideoUrl = inParcel.readString();
        mHTMLUrl = inParcel.readString();
        // Restored pixel lists are always new ArrayLists, so they are never null here, unlike
        // after the main constructor.
        mAdShownPixelURLs = new ArrayList<>();
        inParcel.readStringList(mAdShownPixelURLs);
        mAdStartPixelURLs = new ArrayList<>();
        inParcel.readStringList(mAdStartPixelURLs);
        mAdFinishPixelURLs = new ArrayList<>();
        inParcel.readStringList(mAdFinishPixelURLs);
        mSliderAdCopy = inParcel.readString();
        mSliderAdLogoURL = inParcel.readParcelable(Uri.class.getClassLoader());
        mBannerAdImageURL = inParcel.readParcelable(Uri.class.getClassLoader());
        mAssignPoints = inParcel.readInt();
        mCurrentAdState = (AdState) inParcel.readSerializable();
        mTmsId = inParcel.readString();
        // A restored model has no native ad object, so callers of getNativeCustomTemplateAd must
        // handle null.
        mNativeCustomTemplateAd = null;
    }

    /**
     * Get admin ID
     *
     * @param nativeCustomTemplateAd Get admin ID
     * @return Engagement ID for admin, 0 if the ad is null.
     * @throws IllegalArgumentException Exception throw if admin ID is not provided for the ad or is
     *                                  not a number
     */
    private int getAdEngagementId(final NativeCustomTemplateAd nativeCustomTemplateAd) throws IllegalArgumentException {
        // Returns 0 for a null ad so a model can still be built without one. A missing AdminID on
        // a real ad throws.
        if (null == nativeCustomTemplateAd) {
            return 0;
        }
        final String adminID = getStringValue(nativeCustomTemplateAd, "AdminID");
        if (TextUtils.isEmpty(adminID)) {
            throw new IllegalArgumentException("Ad engagement id is not provided.");
        }
        try {
            // Values that are not integers or do not fit in an int, for example "12a" or
            // "99999999999", raise NumberFormatException. That is rethrown below as
            // IllegalArgumentException with the bad value.
            return Integer.parseInt(adminID);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid ad engagement ID is provided. Value: " + adminID, e);
        }
    }

    /**
     * Get the ad type of the NativeCustomTemplateAd.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which the ad type is to be fetched.
     * @return Ad type of the ad, null if the ad is null.
     * @throws IllegalArgumentException Exception thrown if the ad type is not provided or is not
     *                                  one of the allowable ad type.
     */
    private AdType getAdType(final NativeCustomTemplateAd nativeCustomTemplateAd) throws IllegalArgumentException {
        if (null == nativeCustomTemplateAd) {
            return null;
        }
        final String adTypeStr = getStringValue(nativeCustomTemplateAd, "AdType");
        if (TextUtils.isEmpty(adTypeStr)) {
            throw new IllegalArgumentException("Ad type is not provided");
        }
        try {
            // Upper-casing with Locale.ENGLISH keeps the match independent of the device locale,
            // so "vapp" maps to VAPP everywhere. A name with no matching constant throws from
            // valueOf.
            return AdType.valueOf(adTypeStr.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Non supported Ad type is provided. Value: " + adTypeStr, e);
        }
    }

    /**
     * Get image URL from the NativeCustomTemplateAd object for the specified key.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which the ad image URL is to be fetched.
     * @param adAttributeKey         key for which image URL is to be fetched.
     * @return Image URL for the specified key. Null is returned if NativeCustomTemplateAd
     * is null or if Image is not present for the given key in the ad object.
     */
    private Uri getImageUrl(final NativeCustomTemplateAd nativeCustomTemplateAd, final String adAttributeKey) {
        if (null == nativeCustomTemplateAd) {
            return null;
        }
        final NativeAd.Image image = nativeCustomTemplateAd.getImage(adAttributeKey);
        // An image asset without a URI is treated the same as a missing image.
        if ((null != image) && (null != image.getUri())) {
            return image.getUri();
        }
        return null;
    }

    /**
     * Get pixel URL of the ad for the specified prefix key.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which the pixel url is to be fetched.
     * @param adAttributePrefix      prefix string of the pixel URL asset names, such as View, Start
     *                               and Finish.
     * @return List of pixel URLs. If the provided NativeCustomTemplateAd does not contain any pixel
     * URLs for the specified prefix, it returns null.
     */
    private List<String> getPixelURLs(final NativeCustomTemplateAd nativeCustomTemplateAd, final String adAttributePrefix) {
        if (null == nativeCustomTemplateAd) {
            return null;
        }
        if (TextUtils.isEmpty(adAttributePrefix)) {
            return null;
        }
        // Every asset whose name starts with the prefix counts. The match is case-sensitive, so
        // "View1" and "View2" both match "View". List order follows the order the ad reports its
        // asset names.
        List<String> assetNames = nativeCustomTemplateAd.getAvailableAssetNames();
        if (null == assetNames || assetNames.isEmpty()) {
            return null;
        }
        List<String> pixelURLs = new ArrayList<>();
        for (String assetName : assetNames) {
            if (TextUtils.isEmpty(assetName)) {
                continue;
            }
            if (assetName.startsWith(adAttributePrefix)) {
                String url = getStringValue(nativeCustomTemplateAd, assetName);
                // Assets with an empty value are skipped rather than added as empty URLs.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                pixelURLs.add(url);
            }
        }
        // An empty result becomes null, so callers must check for null rather than only for an
        // empty list.
        return pixelURLs.isEmpty() ? null : pixelURLs;
    }

    /**
     * Get maximum points associated with the ad for completely viewing/using it.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which points value is to be fetched.
     * @return Points value associated with the ad if the NativeCustomTemplateAd is not-null else 0.
     * @throws IllegalArgumentException Exception thrown if provided NativeCustomTemplateAd object
     *                                  does not have valid points tag.
     */
    private int getPoints(final NativeCustomTemplateAd nativeCustomTemplateAd) throws IllegalArgumentException {
        if (null == nativeCustomTemplateAd) {
            return 0;
        }
        final String pointsStr = getStringValue(nativeCustomTemplateAd, "Points");
        if (TextUtils.isEmpty(pointsStr)) {
            throw new IllegalArgumentException("Points are not provided.");
        }
        try {
            // Any int is accepted here, including 0 or a negative value written with a sign.
            return Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid points are provided. Value: " + pointsStr, e);
        }
    }

    /**
     * Get string value from the NativeCustomTemplateAd object for the specified key.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which the string is to be fetched.
     * @param adAttributeKey         Key for which string is to be fetched.
     * @return String value associated with the specified key, null if absent or empty.
     */
    private String getStringValue(final NativeCustomTemplateAd nativeCustomTemplateAd, final String adAttributeKey) {
        if (null == nativeCustomTemplateAd) {
            return null;
        }
        final CharSequence charSequence = nativeCustomTemplateAd.getText(adAttributeKey);
        // Empty text is returned as null, so callers see a single "absent" value.
        return !TextUtils.isEmpty(charSequence) ? charSequence.toString() : null;
    }

    /**
     * Get the TPAN sub type of the ad.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which the TPAN sub type is to
     *                               be fetched.
     * @param adType                 Ad type for which TPAN sub type is to be fetched.
     * @return TPAN sub type, or null if the ad is null or not a TPAN ad.
     * @throws IllegalArgumentException Exception thrown if provided NativeCustomTemplateAd object
     *                                  does not have valid TPAN sub type tag.
     */
    private AdType.TPANType getTPANType(final NativeCustomTemplateAd
                                                nativeCustomTemplateAd, final AdType adType) throws IllegalArgumentException {
        if (null == nativeCustomTemplateAd) {
            return null;
        }
        // Non-TPAN ads never read the TPANType asset, so a stray value there is ignored.
        if (AdType.TPAN != adType) {
            return null;
        }
        final String adTypeStr = getStringValue(nativeCustomTemplateAd, "TPANType");
        if (TextUtils.isEmpty(adTypeStr)) {
            throw new IllegalArgumentException("TPAN sub type is not provided");
        }
        try {
            // Upper-cased with Locale.ENGLISH for the same locale-independent match as the ad
            // type.
            String tpanType = adTypeStr.toUpperCase(Locale.ENGLISH);
            // "COMMERCIAL_BREAK" is accepted as another name for APPSAHOLIC. After upper-casing,
            // any letter case of it matches.
            if (tpanType.equals("COMMERCIAL_BREAK")) {
                return AdType.TPANType.APPSAHOLIC;
            } else {
                return AdType.TPANType.valueOf(tpanType);
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Non supported TPAN sub type is provided. Value: " + adTypeStr, e);
        }
    }

    /**
     * Get the VA++ application type of the ad.
     *
     * @param nativeCustomTemplateAd NativeCustomTemplateAd object from which the VA++ application sub type
     *                               is to be fetched.
     * @param adType                 Ad type for which VA++ application sub type is to be fetched.
     * @return VA++ application sub type, or null if the ad is null or not a VAPP ad.
     * @throws IllegalArgumentException Exception thrown if provided NativeCustomTemplateAd object
     *                                  does not have valid VA++ application sub type tag.
     */
    private AdType.VAPPType getVAPPType(final NativeCustomTemplateAd nativeCustomTemplateAd, final AdType adType) throws IllegalArgumentException {
        if (null == nativeCustomTemplateAd) {
            return null;
        }
        // Only VAPP ads read a sub type. For all other types it stays null.
        if (AdType.VAPP != adType) {
            return null;
        }
        final String adTypeStr = getStringValue(nativeCustomTemplateAd, "VAPPType");
        if (TextUtils.isEmpty(adTypeStr)) {
            throw new IllegalArgumentException("VAPP sub type is not provided");
        }
        try {
            return AdType.VAPPType.valueOf(adTypeStr.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Non supported VAPP sub type is provided. Value: " + adTypeStr, e);
        }
    }
}
