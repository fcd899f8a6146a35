package com.cydalor.viggle.model.perk.show;

import android.text.TextUtils;

import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * Sub view for a show. Each sub view has a type and may play a pre-roll.
 */
public class SubView implements Serializable {

    private static final String LOG_TAG = SubView.class.getSimpleName();

    /**
     * List of known sub view types. Any others that we might get that we don't recognize have the
     * type of UNKNOWN.
     */
    public enum Type {
        VIGGLE_LIVE, TRIVIA, BACHELORETTE, STREAK, WORDSCRAMBLE, POLL, QUIZ,
        PICKEM, QUEST_GREEN, QUEST_BLUE, QUEST_ORANGE, QUEST_PEACH, QUEST_RED,
        FACEBOOK, TWITTER, IMDB, WIKI, INFO, OTHER, CUSTOM, UNKNOWN
    }

    private static final long serialVersionUID = -5777647214092961472L;

    /**
     * URL of the sub view icon.
     */
    @SerializedName("icon")
    private String mImageUrl;

    /**
     * Title of the sub view.
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * Type of the sub view. Received from perk as a String and parsed into Type by a getter method.
     */
    @SerializedName("type")
    private String mTypeString;
    /**
     * Cache filled on the first getType call. Later calls return it without parsing mTypeString
     * again.
     */
    private Type mType;

    @SerializedName("url")
    private String mUrl;

    /**
     * Determine if current sub view should play pre-roll after clicking on this sub view.
     */
    @SerializedName("preroll")
    private boolean mShouldPlayPreRoll = false;

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns sub view's type as enum value defined by this class rather than what perk sends us.
     *
     * @return Sub view's type or UNKNOWN if Enum value doesn't exist.
     */
    public Type getType() {
        // Type is resolved once. Once mType is set, mTypeString is not read again.
        if (mType == null) {
            if (!TextUtils.isEmpty(mTypeString)) {
                try {
                    // Locale.ENGLISH keeps case mapping stable on devices whose default locale
                    // changes letters like i, for example Turkish.
                    final String lowerType = mTypeString.toLowerCase(Locale.ENGLISH);

                    // Two wire names differ from enum names: live maps to VIGGLE_LIVE and
                    // wikipedia to WIKI. They are final local constants so they can serve as
                    // switch labels.
                    final String liveTypeString = "live";
                    final String wikiTypeString = "wikipedia";
                    switch (lowerType) {
                        case liveTypeString:
                            mType = Type.VIGGLE_LIVE;
                            break;
                        case wikiTypeString:
                            mType = Type.WIKI;
                            break;
                        default:
                            // Other names match regardless of case, for example poll or Poll
                            // becomes POLL. An unrecognized name makes valueOf throw
                            // IllegalArgumentException, which ends as UNKNOWN.
                            mType = Type.valueOf(mTypeString.toUpperCase(Locale.ENGLISH));
                            break;
                    }
                } catch (final IllegalArgumentException e) {
                    ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting type of sub view", e);
                    mType = Type.UNKNOWN;
                }
            } else {
                // A null or empty type becomes UNKNOWN without logging.
                mType = Type.UNKNOWN;
            }
        }

        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean shouldPlayPreRoll() {
        return mShouldPlayPreRoll;
    }
}
