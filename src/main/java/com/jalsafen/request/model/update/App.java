/*
 * Update details from an error response: a store link, latest and minimum version strings, and two
 * flags. Missing flags read as false, so shouldUpdate and shouldForceUpdate report no update
 * unless the response sets them.
 */
package com.jalsafen.request.model.update;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class App implements Serializable {

    @SerializedName("store_url")
    private String storeUrl;

    @SerializedName("latest_version")
    private String latestVersion;

    @SerializedName("minimum_version")
    private String minimumVersion;

    @SerializedName("update")
    private boolean updateAvailable;

    @SerializedName("force_update")
    private boolean forceUpdate;

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public boolean shouldForceUpdate() {
        return forceUpdate;
    }

    public boolean shouldUpdate() {
        return updateAvailable;
    }
}
