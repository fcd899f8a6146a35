/*
 * Package-private holder for the "country" value of a "geo" object; Location reads it and hides
 * this nesting.
 */
package com.cydalor.viggle.model.perk.geo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class Geo implements Serializable {

    private static final long serialVersionUID = -2034704478874760197L;

    @SerializedName("country")
    private String mCountry;

    String getCountry() {
        return mCountry;
    }
}
