/*
 * Maps one search hit from JSON keys t, id, sp and c onto title, id, network and channel strings,
 * exposed read-only through getters; any missing key leaves its field null.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class SearchResult extends AModel {

    private static final long serialVersionUID = 1245431117735904985L;

    @SerializedName("t")
    private String title;

    @SerializedName("id")
    private String id;

    @SerializedName("sp")
    private String network;

    @SerializedName("c")
    private String channel;

    public SearchResult() {
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getNetwork() {
        return network;
    }

    public String getChannel() {
        return channel;
    }
}
