/*
 * Warms the image cache for a list of rewards in the background, fetching each reward's Dotd image
 * when one is set and otherwise its listing image. The image cache sees cancellation through a
 * listener that checks both this task's own cancel state and a synchronized destroying flag set in
 * onCancelled.
 */
package com.cydalor.viggle.asynctasks;

import android.os.AsyncTask;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.model.Reward;
import com.xtremelabs.utilities.cache.ImageCache;
import com.xtremelabs.utilities.cache.PrecacheCancelListener;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RewardPrecachingAsyncTask extends AsyncTask<Void, Void, Void> {
    private boolean destroying = false;
    private List<Reward> rewardsList;

    public RewardPrecachingAsyncTask(List<Reward> rewardList) {
        this.rewardsList = rewardList;
    }

    @Override
    protected void onCancelled(Void result) {
        // Set under the lock so the listener, polled from the worker thread, sees it; either this
        // flag or isCancelled() makes the listener report cancelled.
        setIsDestroying(true);
        super.onCancelled(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (Reward reward : rewardsList) {
            String url;
            // A blank Dotd URL falls back to the listing URL, which is passed on even if it is
            // blank too.
            if (StringUtils.isNotBlank(reward.getDotdImageURL())) {
                url = reward.getDotdImageURL();
            } else {
                url = reward.getListingImageURL();
            }
            ImageCache.precacheBitmap(ViggleApp.getAppContext(), url, new PrecacheCancelListener() {
                @Override
                public boolean isCancelled() {
                    return isDestroying() || RewardPrecachingAsyncTask.this.isCancelled();
                }
            });
        }

        return null;
    }

    private synchronized void setIsDestroying(boolean destroying) {
        this.destroying = destroying;
    }

    private synchronized boolean isDestroying() {
        return destroying;
    }
}
