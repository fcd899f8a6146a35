package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represents one tweet in a stream: ids, source, text, author and entities, mapped by Gson.
 * createdAt is a primitive long, so a missing created_at reads 0 rather than null. The entities
 * and user objects stay null when absent, and getters return the stored references without
 * copying.
 */
public class TwitterMessage extends AModel {

    private static final long serialVersionUID = -431176366936728363L;

    @SerializedName("created_at")
    long createdAt;

    @SerializedName("entities")
    TwitterEntities entities;

    @SerializedName("id")
    String id;

    @SerializedName("source")
    String source;

    @SerializedName("source_id")
    String sourceId;

    @SerializedName("text")
    String text;

    @SerializedName("user")
    TwitterUser user;

    public TwitterMessage() {
    }

    public TwitterEntities getEntities() {
        return entities;
    }

    public TwitterUser getUser() {
        return user;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getId() {
        return id;
    }

}
