/*
 * Holds a broadcast's channel name and number, filled either by Gson from the "name" and "channel"
 * keys or by the two-argument constructor; both are kept as strings.
 */
package com.cydalor.viggle.model.perk.show;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Network implements Serializable {
    private static final long serialVersionUID = -3605251936051219274L;

    @SerializedName("name")
    private String mChannelName;

    @SerializedName("channel")
    private String mChannelNumber;

    /**
     * Leaves both fields null unless deserialization sets them.
     */
    public Network() {
    }

    public Network(final String channelName, final String channelNumber) {
        mChannelName = channelName;
        mChannelNumber = channelNumber;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelNumber() {
        return mChannelNumber;
    }
}
