/*
 * Gives access to the alert text of a push message: Gson fills the alert field from the "alert"
 * key. There is no setter and no constructor beyond the default, so only deserialization or code
 * in this package sets the field. toString swaps AModel's reflective listing for a single line.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class used to easily access the points gained during a check in as part of the
 * push message.
 */
public class PointsNotificationAPS extends AModel {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    private static final long serialVersionUID = -2220435652982122837L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    @SerializedName("alert")
    String alert;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                         GETTERS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    public String getAlert() {
        // Null when the payload had no alert key.
        return this.alert;
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                         Object Overrides                                   *
     *                                                                                            *
     * ****************************************************************************************** */

    @Override
    public String toString() {
        // For example, alert "You earned 50 points" gives "Alert: You earned 50 points"; a missing
        // alert gives "Alert: null".
        return "Alert: " + alert;
    }
}
