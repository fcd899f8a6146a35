/*
 * Stand-in for the Inneractive SDK, which no package registry serves.
 */
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    NO_FILL
}
