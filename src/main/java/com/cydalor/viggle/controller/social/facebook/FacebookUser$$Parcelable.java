/*
 * Wraps a FacebookUser as an Android Parcelable so it can travel in a Bundle, using the Parceler
 * runtime. write and read share an IdentityCollection, so an object already written is sent as
 * just its integer key and is read back as the same instance. Fields are written and read in one
 * fixed order: gender, access token, user name, birth date, profile image URL, email. Changing the
 * order on one side without the other corrupts every field after the change.
 */
package com.cydalor.viggle.controller.social.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.cydalor.viggle.model.perk.user.Gender;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FacebookUser$$Parcelable implements Parcelable, ParcelWrapper<com.cydalor.viggle.controller.social.facebook.FacebookUser> {

    private com.cydalor.viggle.controller.social.facebook.FacebookUser facebookUser;

    public FacebookUser$$Parcelable(com.cydalor.viggle.controller.social.facebook.FacebookUser wrappedUser) {
        facebookUser = wrappedUser;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(facebookUser, parcel, flags, new IdentityCollection());
    }

    public static void write(FacebookUser user, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key of -1 means this user has not been written yet. Otherwise only the key is written
        // and the fields are skipped.
        int nextKey = identityMap.getKey(user);
        if (nextKey != -1) {
            parcel.writeInt(nextKey);
        } else {
            // put registers the user and returns its new key, which read uses to tell a first
            // occurrence from a repeat.
            parcel.writeInt(identityMap.put(user));

            com.cydalor.viggle.model.perk.user.Gender gender = user.gender;
            // The enum is stored by its name, and a null gender is kept as a null string.
            parcel.writeString(gender == null ? null : gender.name());
            parcel.writeParcelable(user.accessToken, flags);
            parcel.writeString(user.userName);
            parcel.writeSerializable(user.birthDate);
            parcel.writeString(user.profileImageUrl);
            parcel.writeString(user.email);
        }
    }

    @Override
    public FacebookUser getParcel() {
        return facebookUser;
    }

    public static final Parcelable.Creator<FacebookUser$$Parcelable> CREATOR = new Parcelable.Creator<FacebookUser$$Parcelable>() {

        @Override
        public FacebookUser$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new FacebookUser$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public FacebookUser$$Parcelable[] newArray(int size) {
            return new FacebookUser$$Parcelable[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static FacebookUser read(Parcel parcel, IdentityCollection identityMap) {
        int nextKey = parcel.readInt();
        // A key already in the map means this user was read earlier from the same parcel.
        if (identityMap.containsKey(nextKey)) {
            // A reserved key whose object is still being built signals an instance loop, which
            // cannot be resolved.
            if (identityMap.isReserved(nextKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (FacebookUser) identityMap.get(nextKey);
        }

        // The empty user is stored before its fields are read, so references to it met during the
        // read can resolve.
        int reservation = identityMap.reserve();
        com.cydalor.viggle.controller.social.facebook.FacebookUser user = new com.cydalor.viggle.controller.social.facebook.FacebookUser();
        identityMap.put(reservation, user);

        String genderName = parcel.readString();
        // A gender name that matches no constant makes Enum.valueOf throw
        // IllegalArgumentException.
        com.cydalor.viggle.model.perk.user.Gender gender = genderName == null ? null : (com.cydalor.viggle.model.perk.user.Gender) Enum.valueOf(com.cydalor.viggle.model.perk.user.Gender.class, genderName);
        user.gender = gender;
        user.accessToken = (com.facebook.AccessToken) parcel.readParcelable(FacebookUser$$Parcelable.class.getClassLoader());
        user.userName = parcel.readString();
        user.birthDate = (java.util.Date) parcel.readSerializable();
        user.profileImageUrl = parcel.readString();
        user.email = parcel.readString();
        // Registering under the key read from the parcel makes later occurrences of that key
        // return this instance.
        identityMap.put(nextKey, user);
        return user;
    }

}
