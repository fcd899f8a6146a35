/*
 * Builds the current app user's public profile and maps it to the JSON keys shown on each field.
 * createPublicUserInstance reads the stored ViggleUser and further values from
 * PerkUserController.INSTANCE, derives 0-or-1 over-18 and over-21 flags from the birth date, and
 * fills a new instance through the setters. There are no getters, so the values leave only through
 * serialization or AModel's toString.
 */
package com.cydalor.viggle.model;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.util.DateTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Model class for holding the current app user's public facing information.
 */
public class PublicUser extends AModel {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    public static String TAG = "PublicUser";

    private static final long serialVersionUID = -6620345663325478078L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    @SerializedName("perkUUID")
    String perkUUID;

    @SerializedName("GUID")
    String userGuid;

    @SerializedName("zipCode")
    String zipcode;

    @SerializedName("displayName")
    String displayName;

    /**
     * Stays 0 when there is no stored user or the user has no gender.
     */
    @SerializedName("gender")
    int gender;

    @SerializedName("profile_photo")
    String profilePhoto;

    @SerializedName("primaryTVProvider")
    String primaryTvProvider;

    @SerializedName("isOver18")
    int isOver18; // Will be set to 1 if over 18, 0 otherwise

    @SerializedName("isOver21")
    int isOver21; // Will be set to 1 if over 21, 0 otherwise


    /* ****************************************************************************************** *
     *                                                                                            *
     *                                        SETTERS                                             *
     *                                                                                            *
     * ****************************************************************************************** */

    public void setUserGuid(String guid) {
        this.userGuid = guid;
    }

    public void setZipcode(String code) {
        this.zipcode = code;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setPrimaryTvProvider(String provider) {
        this.primaryTvProvider = provider;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setProfilePhoto(String url) {
        this.profilePhoto = url;
    }

    /**
     * Expects 1 or 0; any int is stored unchecked.
     */
    public void setIsOver18(int value) {
        this.isOver18 = value;
    }

    public void setIsOver21(int value) {
        this.isOver21 = value;
    }

    public void setPerkUUID(String perkUUID) {
        this.perkUUID = perkUUID;
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                              Instantiation/Creation Methods                                *
     *                                                                                            *
     * ****************************************************************************************** */

    /**
     * Factory method for creating the {@link PublicUser} instance from the App's user data.
     *
     * @param context   Context needed for accessing the user data.
     *
     * @return  Returns a {@link PublicUser} instance filled out from the App's
     *          user data.
     */
    public static PublicUser createPublicUserInstance(Context context) {
        // Both flags start false and stay false, and so are sent as 0, when there is no user, no
        // birth date, or the date fails to parse.
        Boolean isOver18 = false;
        Boolean isOver21 = false;

        // May be null; every later use of viggleUser checks for that.
        ViggleUser viggleUser = PerkUserController.INSTANCE.getViggleUser(context);
        String dateOfBirth = null;
        if (viggleUser != null) {
            dateOfBirth = viggleUser.getDateOfBirth();
            if (!TextUtils.isEmpty(dateOfBirth)) {
                try {
                    // The pattern requires the milliseconds part: a value shaped like
                    // yyyy-MM-ddTHH:mm:ss.SSSZ parses, while one without the .SSS part throws
                    // ParseException and leaves both flags false.
                    SimpleDateFormat dateFormat =
                            new SimpleDateFormat(
                                    // ISO 8601 format with a literal 'Z' suffix.
                                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                            );
                    Date date = dateFormat.parse(dateOfBirth);
                    // Both checks use the same parsed date.
                    isOver18 = DateTimeUtil.isOlderThan(18, date);
                    isOver21 = DateTimeUtil.isOlderThan(21, date);
                } catch (ParseException e) {
                    // The failure is only printed; the profile is still built with both flags at
                    // 0.
                    e.printStackTrace();
                }
            }
        }

        PublicUser user = new PublicUser();
        // The display name comes from the controller, not from viggleUser, so it is set even when
        // viggleUser is null.
        user.setDisplayName(PerkUserController.INSTANCE.getUserName(context));
        if (viggleUser != null && viggleUser.getGender() != null){
            user.setGender(viggleUser.getGender().intValue);
        }
        // The Boolean flags are unboxed here and stored as 1 or 0.
        user.setIsOver18(isOver18 ? 1 : 0);
        user.setIsOver21(isOver21 ? 1 : 0);
        // These four values come from the controller whatever the state of viggleUser; whatever it
        // returns, null included, is stored.
        user.setPrimaryTvProvider(PerkUserController.INSTANCE.getTVProvider(context));
        user.setProfilePhoto(PerkUserController.INSTANCE.getProfileImageUrl(context));
        user.setUserGuid(PerkUserController.INSTANCE.getViggleGUID(context));
        user.setZipcode(PerkUserController.INSTANCE.getZipCode(context));
        String perkUUID = PerkUserController.INSTANCE.getPerkUserUUID(context);
        // Only a non-empty UUID is stored; otherwise perkUUID stays null.
        if(!TextUtils.isEmpty(perkUUID)){
            user.setPerkUUID(perkUUID);
        }

        return user;
    }

}
