/*
 * Holds one address-book contact, a display name, a list of email addresses and an image URI, and
 * lets it travel between Android components as a Parcelable. writeToParcel lays the three values
 * down in a fixed order, and CREATOR rebuilds an instance through the private Parcel constructor,
 * which reads them back in that same order. Values are set only by a constructor, and the getters
 * hand back the stored references.
 */
package com.cydalor.viggle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddressBookContact implements Parcelable {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       INNER CLASSES                                        *
     *                                                                                            *
     * ****************************************************************************************** */

    public static final Parcelable.Creator<AddressBookContact> CREATOR = new Parcelable.Creator<AddressBookContact>() {
        // Called by the platform when unparcelling; all reading is delegated to the private
        // constructor so the field order is defined in one place.
        public AddressBookContact createFromParcel(Parcel in) {
            return new AddressBookContact(in);
        }

        // Returns an array of nulls of the requested size for the Parcel to fill.
        public AddressBookContact[] newArray(int size) {
            return new AddressBookContact[size];
        }
    };

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    private String mDisplayImageUri = null;
    private String mDisplayName = null;
    private List<String> mEmails = null;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTRUCTORS                                         *
     *                                                                                            *
     * ****************************************************************************************** */

    private AddressBookContact(Parcel in) {
        // Reads must match the write order in writeToParcel: name, emails, image. Name and image
        // are both strings, so a swapped order would not fail; it would silently exchange the two
        // values.
        mDisplayName = in.readString();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        mEmails = in.createStringArrayList();
        mDisplayImageUri = in.readString();
    }

    /**
     * The email list reference is stored as passed, so later changes made through the caller's
     * list show up in this contact.
     */
    public AddressBookContact(String contactName, List<String> emails, String image) {
        mDisplayName = contactName;
        mEmails = emails;
        mDisplayImageUri = image;
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                  Parcelable Implementation                                 *
     *                                                                                            *
     * ****************************************************************************************** */

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order defines the parcel layout and must stay in step with the Parcel constructor.
        out.writeString(mDisplayName);
        out.writeStringList(mEmails);
        out.writeString(mDisplayImageUri);
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       GETTERS/SETTERS                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    public String getDisplayImageUri() {
        return mDisplayImageUri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public List<String> getEmails() {
        return mEmails;
    }
}
