/*
 * Stand-in for the Super Rewards (Playerize) offer-wall SDK, which no package registry serves. It
 * has no offers: showOffers opens nothing and only logs that the offer wall is unavailable.
 */
package com.playerize.superrewards;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

public class SuperRewards {

    private static final String TAG = "SuperRewards";

    private final String mPackageName;

    public SuperRewards(Resources resources, String packageName) {
        mPackageName = packageName;
    }

    public void showOffers(Activity activity, String appKey, String userId) {
        Log.i(TAG, "No offer wall is available for " + mPackageName + ", user " + userId);
    }
}
