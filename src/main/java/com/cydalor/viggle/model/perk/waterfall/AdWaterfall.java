/*
 * Gson model for an ad waterfall response, whose "waterfall" object holds an "sdks" list of ad
 * units, each read as an AdDetails with a unit id and a name. getAdWaterFall unwraps that nested
 * list and returns null when the waterfall object is absent.
 */
package com.cydalor.viggle.model.perk.waterfall;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.List;

public class AdWaterfall extends Data {

    private static final long serialVersionUID = 5193210327247423272L;

    @SerializedName( "waterfall" )
    private AdWaterfallData mWaterfall = null;

    public AdWaterfall() {
        super();
	}

    public List<AdDetails> getAdWaterFall() {
		return ( mWaterfall != null ? mWaterfall.mAds : null );
	}

    /**
     * Non-static inner class, so each instance belongs to an AdWaterfall; it mirrors the nested
     * "waterfall" JSON object.
     */
    private class AdWaterfallData implements Serializable {

        private static final long serialVersionUID = 4512184593281425704L;

        @SerializedName( "sdks" )
        private List<AdDetails> mAds = null;

        public AdWaterfallData() {
        }
	}
}
