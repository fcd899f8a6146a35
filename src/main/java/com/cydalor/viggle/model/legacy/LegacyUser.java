/*
 * Holds a user profile from a legacy JSON payload. Gson fills the package-private fields, and the
 * setters cover the profile fields. The reminder value and the settings string have defaults and
 * no setters.
 */
package com.cydalor.viggle.model.legacy;

import com.cydalor.viggle.model.AModel;
import com.google.gson.annotations.SerializedName;

public class LegacyUser extends AModel {
	/**
	 * A public, non-final static string, kept apart from the serialized fields.
	 */
	public static String TAG = "User";

	private static final long serialVersionUID = -5330212127972326981L;

	@SerializedName("display_name")
	String displayName;

	@SerializedName("dob")
	String dob;

	@SerializedName("email_address")
	String emailAddress;

	@SerializedName("first_name")
	String firstName;

	/**
	 * Starts as the string "10"; when the object is built through its constructor and the JSON
	 * lacks this key, the default stays.
	 */
	@SerializedName("global_reminder_value")
	String globalReminders = "10";

	@SerializedName("last_name")
	String lastName;

	/**
	 * Unlike the other keys, this one is camel case, so the JSON name must match "perkUUID"
	 * exactly.
	 */
	@SerializedName("perkUUID")
	String perkUUID;

	@SerializedName("profile_photo")
	String profilePhoto;
	@SerializedName("user_guid")
	String userGuid;

	/**
	 * The user settings are kept as an unparsed JSON string that defaults to an empty object,
	 * "{}", so readers that parse it get an empty object rather than null when the key is absent.
	 */
	@SerializedName("user_settings")
	String userSettingsRaw = "{}";

	public void setProfilePhoto(final String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}

	public void setUserGuid(final String guid) {
		this.userGuid = guid;
	}

	public void setEmailAddress(final String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public void setDob(final String dob) {
		this.dob = dob;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public void setPerkUUID(final String perkUUID) {
		this.perkUUID = perkUUID;
	}

}
