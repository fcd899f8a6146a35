/*
 * Wraps the facebook_data object of a JSON response; the getter returns null when that key was
 * absent, and the setter lets code replace the nested object after parsing.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class SocialData extends AModel {

    private static final long serialVersionUID = -741777725517072567L;

    @SerializedName("facebook_data")
    FacebookData facebookData;

    public SocialData() {
    }

    public FacebookData getFacebookData() {
        return facebookData;
    }

    public void setFacebookData(FacebookData facebookData) {
        this.facebookData = facebookData;
    }

}
