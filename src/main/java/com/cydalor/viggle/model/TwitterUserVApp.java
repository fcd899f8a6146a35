/*
 * Carries a Twitter account's OAuth key and secret, screen name and ID under the JSON keys
 * oauthKey, oauthSecret, screenName and twitterID. The single constructor sets all four values,
 * and there are no getters, so they leave the object only through serialization or AModel's
 * reflective toString, which prints every field.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Without a no-argument constructor, Gson creates instances during deserialization without running
 * this constructor.
 */
public class TwitterUserVApp extends AModel {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    private static final long serialVersionUID = 3952334424091711165L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    @SerializedName("oauthKey")
    String oauthKey;

    @SerializedName("oauthSecret")
    String oauthSecret;

    @SerializedName("screenName")
    String screenName;

    @SerializedName("twitterID")
    String twitterID;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                              Instantiation/Creation Methods                                *
     *                                                                                            *
     * ****************************************************************************************** */

    public TwitterUserVApp(String oauthKey, String oauthSecret, String screenName, String twitterID) {
        // Values are stored as given, nulls included; no check is made.
        this.oauthKey = oauthKey;
        this.oauthSecret = oauthSecret;
        this.screenName = screenName;
        this.twitterID = twitterID;
    }
}
