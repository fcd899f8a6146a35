package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Groups the entities of one tweet, mapped by Gson: hashtags, URLs and user mentions. Each is a
 * list whose items carry an indices array, and each list is null when its key is absent.
 */
public class TwitterEntities extends AModel {

    private static final long serialVersionUID = -1281647920654513848L;

    @SerializedName("hashtags")
    List<TwitterHashtag> hashtags;

    @SerializedName("urls")
    List<TwitterUrl> twitterUrl;

    @SerializedName("user_mentions")
    List<TwitterUserMentions> userMentions;

    public List<TwitterUrl> getTwitterUrls() {
        return twitterUrl;
    }

    public List<TwitterHashtag> getHashtags() {
        return hashtags;
    }

    public List<TwitterUserMentions> getUserMentions() {
        return userMentions;
    }
}
