/*
 * Stand-in for the Inneractive SDK, which no package registry serves.
 */
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
    public enum Gender { MALE, FEMALE }

    public InneractiveUserConfig setAge(int age) {
        return this;
    }

    public InneractiveUserConfig setZipCode(String zipCode) {
        return this;
    }

    public InneractiveUserConfig setGender(Gender gender) {
        return this;
    }
}
