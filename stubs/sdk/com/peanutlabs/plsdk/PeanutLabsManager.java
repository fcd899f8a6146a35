/*
 * Stand-in for the Peanut Labs offer-wall SDK, which no package registry serves. It keeps the ids
 * and the events handler the app passes and has no offers: opening the rewards center tells the
 * events handler, on the main thread, that it opened and closed again at once, without showing
 * anything.
 */
package com.peanutlabs.plsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PeanutLabsManager {

    private static final String TAG = "PeanutLabsManager";
    private static PeanutLabsManager sInstance;

    private IRewardsCenterEventsHandler mEventsHandler;
    private String mEndUserId;
    private int mApplicationId;

    private PeanutLabsManager() {
    }

    public static synchronized PeanutLabsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PeanutLabsManager();
        }
        return sInstance;
    }

    public void setRewardsCenterEventsHandler(IRewardsCenterEventsHandler handler) {
        mEventsHandler = handler;
    }

    public void setEndUserId(String endUserId) {
        mEndUserId = endUserId;
    }

    public void setApplicationId(int applicationId) {
        mApplicationId = applicationId;
    }

    public void setApplicationKey(String applicationKey) {
    }

    public void openRewardsCenter(Context context) {
        Log.i(TAG, "No rewards center is available for application " + mApplicationId + ", user " + mEndUserId);
        final IRewardsCenterEventsHandler handler = mEventsHandler;
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onRewardsCenterOpened();
                handler.onRewardsCenterClosed();
            }
        });
    }
}
