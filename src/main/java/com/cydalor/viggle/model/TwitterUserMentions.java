package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class TwitterUserMentions extends AModel {

    private static final long serialVersionUID = -6387050324373290320L;

    /**
     * A long, as user ids exceed the int range. It reads 0 when the key is absent. id_str carries
     * the same id as text.
     */
    @SerializedName("id")
    long id;

    @SerializedName("id_str")
    String idStr;

    @SerializedName("indices")
    int[] indices;

    @SerializedName("name")
    String name;

    public TwitterUserMentions() {
    }

    public String getName() {
        return name;
    }

    public String getIdStr() {
        return idStr;
    }

    public long getId() {
        return id;
    }

    public int[] getIndices() {
        return indices;
    }

}
