/*
 * Gson-mapped response payload that holds the TV provider list read from the JSON "providers"
 * array.
 */
package com.cydalor.viggle.model.perk.provider;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class TVProviders extends Data {

    private static final long serialVersionUID = 826841396003937747L;

    @SerializedName("providers")
    private List<TVProvider> mTVProviders;

    public List<TVProvider> getTVProviders() {
        return mTVProviders;
    }
}
