/*
 * Stand-in for the Inneractive SDK, which no package registry serves.
 */
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
    public enum Gender { MALE, FEMALE }

    private int mAge;
    private String mZipCode;
    private Gender mGender;

    public InneractiveUserConfig setAge(int age) {
        mAge = age;
        return this;
    }

    public InneractiveUserConfig setZipCode(String zipCode) {
        mZipCode = zipCode;
        return this;
    }

    public InneractiveUserConfig setGender(Gender gender) {
        mGender = gender;
        return this;
    }
}
