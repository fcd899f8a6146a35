/*
 * Each constant carries the one-letter code SignUpRequest sends as gender.
 */
package com.jalsafen.request.model;

public enum Gender {

    MALE("m"),
    FEMALE("f"),
    UNKNOWN("u");

    public final String genderType;

    Gender(final String genderType) {
        this.genderType = genderType;
    }
}
