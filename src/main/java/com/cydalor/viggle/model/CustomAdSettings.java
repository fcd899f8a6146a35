/*
 * Holds the list of custom ads read from the "custom_ads" JSON key, each ad pairing an ad unit
 * with an ad type and optional TPAN and VAPP subtypes, and lets that list move between Android
 * components either as a Parcelable or through Java serialization. Each CustomAd parcels its four
 * values one after another with writeSerializable and reads them back in the same order. The outer
 * class parcels the whole list with writeList, which stores each CustomAd through its own
 * Parcelable implementation, and reads it with readArrayList, whose class loader lets the Parcel
 * locate CustomAd's CREATOR.
 */
package com.cydalor.viggle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalor.viggle.ads.AdType;
import com.cydalor.viggle.ads.AdUnit;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because both Parcelable and Serializable are implemented, the list field and every CustomAd
 * element must support both paths; the field is declared as ArrayList since that is what
 * readArrayList returns and it is serializable.
 */
public class CustomAdSettings implements Parcelable, Serializable {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       INNER CLASSES                                        *
     *                                                                                            *
     * ****************************************************************************************** */

    public static class CustomAd implements Parcelable, Serializable {
        /**
         * Changing this value makes previously serialized CustomAd instances unreadable.
         */
        private static final long serialVersionUID = -468197044018478938L;

        /**
         * Used by the Parcel when the outer readArrayList meets a CustomAd entry.
         */
        public static final Parcelable.Creator<CustomAd> CREATOR = new Parcelable.Creator<CustomAd>() {
            public CustomAd createFromParcel(Parcel in) {
                return new CustomAd(in);
            }

            // Supplies an empty typed array for bulk unparcelling.
            public CustomAd[] newArray(int size) {
                return new CustomAd[size];
            }
        };

        /**
         * Each of the four fields stays null when its key is missing from the JSON.
         */
        @SerializedName("ad_unit")
        private AdUnit adUnit = null;

        @SerializedName("ad_type")
        private AdType adType = null;

        @SerializedName("tpan_type")
        private AdType.TPANType tpanType = null;

        @SerializedName("vapp_type")
        private AdType.VAPPType vappType = null;

        /* ************************************************************************************** *
         *                                                                                        *
         *                                      CONSTRUCTORS                                      *
         *                                                                                        *
         * ************************************************************************************** */

        public CustomAd() { }

        /**
         * Reads in the same order writeToParcel writes: unit, type, TPAN type, VAPP type. Each
         * cast must match the value written in that slot, or a ClassCastException is thrown.
         */
        private CustomAd(Parcel in) {
            // A null written by writeSerializable is read back as null, so unset values survive
            // the round trip.
            adUnit = (AdUnit) in.readSerializable();
            adType = (AdType) in.readSerializable();
            tpanType = (AdType.TPANType) in.readSerializable();
            vappType = (AdType.VAPPType) in.readSerializable();
        }

        /**
         * Builds an ad directly in code; any argument may be null.
         */
        public CustomAd(AdUnit adUnit, AdType adType, AdType.TPANType tpanType, AdType.VAPPType vappType) {
            this.adUnit = adUnit;
            this.adType = adType;
            this.tpanType = tpanType;
            this.vappType = vappType;
        }

        /* ************************************************************************************** *
         *                                                                                        *
         *                                        GETTERS                                         *
         *                                                                                        *
         * ************************************************************************************** */

        public AdUnit getAdUnit() {
            return this.adUnit;
        }

        public AdType getAdType() {
            return this.adType;
        }

        public AdType.TPANType getTPANType() {
            return this.tpanType;
        }

        public AdType.VAPPType getVAPPType() {
            return this.vappType;
        }

        /* ************************************************************************************** *
         *                                                                                        *
         *                                   Object Overrides                                     *
         *                                                                                        *
         * ************************************************************************************** */

        public String toString() {
            // Produces a brace-wrapped, tab-indented listing keyed by the JSON names; unset fields
            // print as null, for example "tpan_type: null".
            return "{" +
                    "\n\tad_unit: " + adUnit +
                    ",\n\tad_type: " + adType +
                    ",\n\ttpan_type: " + tpanType +
                    ",\n\tvapp_type: " + vappType +
                    "\n}";
        }

        /* ************************************************************************************** *
         *                                                                                        *
         *                                  Parcelable Implementation                             *
         *                                                                                        *
         * ************************************************************************************** */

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
            // Every value goes through Java serialization, so each of the four types must remain
            // Serializable; the order here is the layout the Parcel constructor expects.
            out.writeSerializable(adUnit);
            out.writeSerializable(adType);
            out.writeSerializable(tpanType);
            out.writeSerializable(vappType);
        }
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    private static final long serialVersionUID = 7662421346006139838L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    @SerializedName(value="custom_ads")
    private ArrayList<CustomAd> customAds = null;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTRUCTORS                                         *
     *                                                                                            *
     * ****************************************************************************************** */

    public CustomAdSettings() { }

    /**
     * The unchecked cast relies on writeToParcel having written only CustomAd elements, and a null
     * list written there comes back as null. The class loader passed lets the Parcel resolve
     * CustomAd when rebuilding each element.
     */
    private CustomAdSettings(Parcel in) {
        //noinspection deprecation
        customAds = (ArrayList<CustomAd>) in.readArrayList(CustomAdSettings.class.getClassLoader());
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                        GETTERS                                             *
     *                                                                                            *
     * ****************************************************************************************** */

    public ArrayList<CustomAd> getCustomAds() {
        // Returns the stored list itself, which is null until set or deserialized; changes made
        // through it alter these settings.
        return this.customAds;
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                        SETTERS                                             *
     *                                                                                            *
     * ****************************************************************************************** */

    public void setCustomAds(ArrayList<CustomAd> customAds) {
        // Keeps the passed reference without copying.
        this.customAds = customAds;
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
        // No file descriptors are written.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        //noinspection deprecation
        out.writeList(customAds);
    }

    /**
     * Entry point the platform uses to rebuild a CustomAdSettings; reading is delegated to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<CustomAdSettings> CREATOR = new Parcelable.Creator<CustomAdSettings>() {
        @Override
        public CustomAdSettings createFromParcel(Parcel in) {
            return new CustomAdSettings(in);
        }

        // Returns an array of nulls of the requested size for the Parcel to fill.
        @Override
        public CustomAdSettings[] newArray(int size) {
            return new CustomAdSettings[size];
        }
    };
}
