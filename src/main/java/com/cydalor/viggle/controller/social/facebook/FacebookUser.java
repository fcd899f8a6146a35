/*
 * Holds a Facebook user's access token, cleaned-up name and profile image URL, plus optional
 * email, birth date and gender. FacebookUser$$Parcelable copies the public fields to and from a
 * Parcel.
 */
package com.cydalor.viggle.controller.social.facebook;

import com.facebook.AccessToken;
import com.cydalor.viggle.model.perk.user.Gender;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class FacebookUser {

    public AccessToken accessToken = null;
    public String userName = null;
    public String profileImageUrl = null;

    public String email = null;
    public Date birthDate = null;
    public Gender gender = null;

    /**
     * The parcel reader needs this no-argument constructor, since it creates an empty user and
     * sets the fields directly.
     */
    public FacebookUser() {
        //PARCELER
    }

    /**
     * The third argument is stored as profileImageUrl.
     */
    FacebookUser(AccessToken accessToken, String userName, String teaserImageUrl) {

        this.accessToken = accessToken;
        this.userName = userName;
        this.profileImageUrl = teaserImageUrl;
    }

    void updateUserDetails(String email, Date birthDate, Gender gender) {
        this.email = email;
        this.birthDate = birthDate;
        this.gender = gender;
    }
}
