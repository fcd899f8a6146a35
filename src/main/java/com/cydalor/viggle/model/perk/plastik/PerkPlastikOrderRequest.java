/*
 * Immutable request body for an order of the item named by productIdentifier, serialized by Gson.
 * The constructor copies its thirteen arguments straight into final fields without any checks, and
 * each field is written under the JSON key in its SerializedName annotation. No getters exist, so
 * the fields are read only through serialization, and unused warnings are suppressed for the whole
 * class.
 */
package com.cydalor.viggle.model.perk.plastik;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class PerkPlastikOrderRequest implements Serializable {

    private static final long serialVersionUID = 3650637716620691805L;

    /**
     * Every instance sends this same fixed string under "access_token"; it is not a constructor
     * argument.
     */
    @SerializedName("access_token")
    private final String mAccessToken = "___perk___access___token___";

    @SerializedName("first_name")
    private final String mFirstName;

    @SerializedName("last_name")
    private final String mLastName;

    @SerializedName("address1")
    private final String mAddressLine1;

    @SerializedName("address2")
    private final String mAddressLine2;

    @SerializedName("city")
    private final String mAddressCity;

    @SerializedName("state")
    private final String mAddressState;

    @SerializedName("zip")
    private final String mAddressZip;

    @SerializedName("phone")
    private final String mPhoneNumber;

    /**
     * Kept as a string with no format check, so whatever format the caller supplies is sent
     * unchanged.
     */
    @SerializedName("birth_date")
    private final String mDateOfBirth;

    @SerializedName("email")
    private final String mEmailAddress;

    @SerializedName("ssn")
    private final String mSocialSecurityNumber;

    @SerializedName("product_type")
    private final String mProductIdentifier;

    /**
     * Sent as a JSON boolean under "viggle_migrate".
     */
    @SerializedName("viggle_migrate")
    private final boolean mShouldUseVigglePoints;

    /**
     * The arguments are positional and many share the String type, so swapping two of them still
     * compiles; keep call sites in this exact order.
     */
    public PerkPlastikOrderRequest(final String firstName,
                                   final String lastName,
                                   final String addressLine1,
                                   final String addressLine2,
                                   final String addressCity,
                                   final String addressState,
                                   final String addressZip,
                                   final String phoneNumber,
                                   final String dateOfBirth,
                                   final String emailAddress,
                                   final String socialSecurityNumber,
                                   final String productIdentifier,
                                   final boolean shouldUseVigglePoints) {
        mFirstName = firstName;
        mLastName = lastName;
        mAddressLine1 = addressLine1;
        mAddressLine2 = addressLine2;
        mAddressCity = addressCity;
        mAddressState = addressState;
        mAddressZip = addressZip;
        mPhoneNumber = phoneNumber;
        mDateOfBirth = dateOfBirth;
        mEmailAddress = emailAddress;
        mSocialSecurityNumber = socialSecurityNumber;
        mProductIdentifier = productIdentifier;
        mShouldUseVigglePoints = shouldUseVigglePoints;
    }
}
