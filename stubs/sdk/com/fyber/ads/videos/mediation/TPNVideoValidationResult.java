/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.ads.videos.mediation;

public enum TPNVideoValidationResult {
    Success, NoVideoAvailable, Error
}
