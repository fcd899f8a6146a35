/*
 * Holds one page of Twitter messages together with its count and the first and last message ids as
 * strings. count is a primitive int, so a missing key reads 0, while a missing messages list stays
 * null. The count comes from JSON and is not checked against the list size.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialGuideTwitterStream extends AModel {
    private static final String TAG = "SocialGuideTwitterStream";
    private static final long serialVersionUID = 8028520344807061081L;

    @SerializedName("count")
    int count;

    @SerializedName("first_id")
    String firstId;

    @SerializedName("last_id")
    String lastId;

    @SerializedName("messages")
    List<TwitterMessage> messages;

    public SocialGuideTwitterStream() {
    }

    public String getFirstId() {
        return firstId;
    }

    public int getCount() {
        return count;
    }

    public List<TwitterMessage> getMessages() {
        return messages;
    }

    public String getLastId() {
        return lastId;
    }

}
