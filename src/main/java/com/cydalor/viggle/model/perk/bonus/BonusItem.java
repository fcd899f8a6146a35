/*
 * Models one entry in a bonus list, which is either a show or an ad. Gson fills most fields from
 * JSON, while setAd and setAdUnit let callers attach ad data after parsing. getItemType turns the
 * raw "type" string into the Type enum the first time it is called and caches the result in mType.
 */
package com.cydalor.viggle.model.perk.bonus;

import android.text.TextUtils;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.model.perk.show.BonusInfo;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.ReminderDetails;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class BonusItem implements Serializable {

    private static final long serialVersionUID = 188586427179142613L;
    @SerializedName("ad")
    private AdModel mAd;
    @SerializedName("ad_unit")
    private AdUnit mAdUnit;
    @SerializedName("badges")
    private List<Badge> mBadges;
    /**
     * The JSON key "id" fills mEpisodeId, and "series_id" fills mShowId.
     */
    @SerializedName("id")
    private String mEpisodeId;
    @SerializedName("episode_title")
    private String mEpisodeTitle;
    @SerializedName("type")
    private String mItemType;
    @SerializedName("next_broadcast")
    private BroadcastDetails mNextBroadcast;
    @SerializedName("reminder")
    private ReminderDetails mReminderDetails;
    @SerializedName("genre")
    private String mShowGenre;
    @SerializedName("series_id")
    private String mShowId;
    @SerializedName("image_url")
    private String mShowImageUrl;
    @SerializedName("title")
    private String mShowTitle;
    /**
     * Caches the result of getItemType; it has no SerializedName, so it is left null until the
     * first call.
     */
    private Type mType;

    public AdModel getAd() {
        return mAd;
    }

    public AdUnit getAdUnit() {
        return mAdUnit;
    }

    public List<Badge> getBadges() {
        return mBadges;
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    /**
     * The mapping is worked out once and cached. A null or empty raw type gives UNKNOWN, "ad" in
     * any case gives AD, and any other value gives SHOW. For example, "Ad" becomes "ad" and maps
     * to AD, while "movie" falls to the default and maps to SHOW.
     */
    public Type getItemType() {
        if (mType == null) {
            if (TextUtils.isEmpty(mItemType)) {
                mType = Type.UNKNOWN;

                return mType;
            }

            // Locale.ENGLISH keeps lowercasing from depending on the device locale, which could
            // otherwise change letters such as "I" and make the "ad" match fail.
            String lowerItemType = mItemType.toLowerCase(Locale.ENGLISH);
            switch (lowerItemType) {
                case "ad":
                    mType = Type.AD;
                    break;
                default:
                    mType = Type.SHOW;
            }
        }
        return mType;
    }

    public BroadcastDetails getNextBroadcast() {
        return mNextBroadcast;
    }

    public ReminderDetails getReminderDetails() {
        return mReminderDetails;
    }

    public String getShowGenre() {
        return mShowGenre;
    }

    public String getShowId() {
        return mShowId;
    }

    public String getShowImageUrl() {
        return mShowImageUrl;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    /**
     * These setters replace the ad model and ad unit that Gson parsed, or set them when the JSON
     * had none.
     */
    public void setAd(AdModel ad) {
        mAd = ad;
    }

    public void setAdUnit(AdUnit adUnit) {
        mAdUnit = adUnit;
    }

    /**
     * UNKNOWN appears only when the raw type is null or empty; any non-empty value other than "ad"
     * is treated as SHOW.
     */
    public static enum Type {
        AD,
        SHOW,

        UNKNOWN;
    }

    @SerializedName("bonus_info")
    private BonusInfo mBonusInfo;

    public BonusInfo getBonusInfo() {
        return mBonusInfo;
    }
}
