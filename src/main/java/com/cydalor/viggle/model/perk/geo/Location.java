/*
 * Gson-mapped response whose nested "geo" object carries the country; getCountry unwraps it and
 * returns null when "geo" is missing.
 */
package com.cydalor.viggle.model.perk.geo;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class Location extends Data {

    private static final long serialVersionUID = -2650210561955010281L;

    @SerializedName("geo")
    private Geo mGeo;

    public String getCountry() {
        if (mGeo != null) {
            return mGeo.getCountry();
        }
        return null;
    }
}
