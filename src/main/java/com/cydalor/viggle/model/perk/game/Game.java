/*
 * Holds one game entry deserialized by Gson, keeping every value as raw JSON text. Start and end
 * times are parsed into Date through DateTimeUtil on each call. The "type" string is converted
 * once into the Type enum, cached in mType and reused by later calls.
 */
package com.cydalor.viggle.model.perk.game;

import android.text.TextUtils;

import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class Game implements Serializable {

    private static final String LOG_TAG = "Game";

    private static final long serialVersionUID = -3525473465639472552L;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("end_time")
    private String mEndTime;

    @SerializedName("tms_id")
    private String mEpisodeId;

    @SerializedName("icon")
    private String mGameImageUrl;

    @SerializedName("type")
    private String mGameType;

    @SerializedName("url")
    private String mGameUrl;

    @SerializedName("preroll")
    private boolean mShouldPlayPreroll;

    @SerializedName("series_id")
    private String mShowId;

    @SerializedName("start_time")
    private String mStartTime;

    @SerializedName("title")
    private String mTitle;

    // Parsed lazily from mGameType
    private Type mType = null;

    /**
     * getGameType maps "live" to VIGGLE_LIVE and any other type text to the constant with the same
     * uppercased name, so renaming a constant changes which JSON values it accepts; UNKNOWN is the
     * fallback.
     */
    public enum Type {
        VIGGLE_LIVE,
        TRIVIA,
        BACHELORETTE,
        STREAK,
        WORDSCRAMBLE,
        POLL,
        QUIZ,
        PICKEM,
        QUEST_GREEN,
        QUEST_BLUE,
        QUEST_ORANGE,
        QUEST_PEACH,
        QUEST_RED,
        OTHER,
        UNKNOWN
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Parses the stored text on every call rather than caching it, so each call yields a separate
     * Date.
     */
    public Date getEndTime() {
        return DateTimeUtil.getDateFromDateTimeString(mEndTime);
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }

    public String getGameImageUrl() {
        return mGameImageUrl;
    }

    public Type getGameType() {
        // mType stays null until the first call, so the parse and any error log happen once per
        // instance.
        if (mType == null) {
            if (!TextUtils.isEmpty(mGameType)) {
                switch (mGameType.toLowerCase(Locale.ENGLISH)) {
                    // This case is checked before valueOf because no constant is named LIVE;
                    // "Live" or "LIVE" lowercases to "live" and becomes VIGGLE_LIVE.
                    case "live":
                        mType = Type.VIGGLE_LIVE;
                        break;
                    default:
                        try {
                            // Locale.ENGLISH keeps case mapping independent of the device locale,
                            // so "quest_green" becomes QUEST_GREEN; text such as "arcade" has no
                            // matching constant and throws.
                            mType = Type.valueOf(mGameType.toUpperCase(Locale.ENGLISH));
                        } catch (IllegalArgumentException e) {
                            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting type of sub view", e);
                            mType = Type.UNKNOWN;
                        }

                        break;
                }

            } else {
                // Null or empty type text maps to UNKNOWN without logging.
                mType = Type.UNKNOWN;
            }
        }

        return mType;
    }

    public String getGameUrl() {
        return mGameUrl;
    }

    public String getShowId() {
        return mShowId;
    }

    public Date getStartTime() {
        return DateTimeUtil.getDateFromDateTimeString(mStartTime);
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean shouldPlayPreroll() {
        return mShouldPlayPreroll;
    }
}
