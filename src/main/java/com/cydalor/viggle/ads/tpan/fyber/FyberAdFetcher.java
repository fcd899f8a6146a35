package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one pending callback and at most one request in flight per fetcher. A request can be
 * delayed until mNextTimeFyberAdRequestShouldBeSent, and it is given up after two minutes.
 */
abstract class FyberAdFetcher {
    private PerkWeakReference<OnFyberAdAvailableCallback> mOnFyberAdAvailableCallbackRef = null;

    private boolean mIsAdFetchRequestInProgress = false;

    private ScheduledExecutorService mScheduledExecutor = null;

    private Date mNextTimeFyberAdRequestShouldBeSent = null;

    void fetchAd(final Context context, final OnFyberAdAvailableCallback callback) {
        // An ad that is already held is reported at once, with no request sent.
        if (hasValidAd()) {
            ViggleLog.d("FyberAdFetcher", "If Ad is available, notify the user and return");
            callback.onFyberAdAvailable(getAdType());
            return;
        } else if (!(context instanceof Activity)) {
            ViggleLog.logError("FyberAdFetcher", "Calling context is not an activity, that's why cannot fetch ads from Fyber.");
            callback.onFyberAdNotAvailable(getAdType());
            return;
        }

        //If some other callback was already being notified, then we have to tell them about news
        //that Fyber ad is not available. So, we remove old callback from them
        if (mOnFyberAdAvailableCallbackRef != null) {
            OnFyberAdAvailableCallback oldCallback = mOnFyberAdAvailableCallbackRef.remove();

            if (oldCallback != null) {
                try {
                    ViggleLog.d("FyberAdFetcher", "Notifying old OnFyberAdAvailableCallback reference about ad not being available");
                    oldCallback.onFyberAdNotAvailable(getAdType());
                } catch (Exception e) {
                    //ignore this exception as we are fixing up for old references
                }
            }

            mOnFyberAdAvailableCallbackRef = null;
        }

        //Hold the New Callback reference
        mOnFyberAdAvailableCallbackRef = new PerkWeakReference<>(callback);

        //Now, if ad request is already in progress, then we will just return.
        if (mIsAdFetchRequestInProgress) {
            ViggleLog.d("FyberAdFetcher", "Ad request is already in progress");
            return;
        }

        // Set before sending, so another fetchAd during this request only swaps the callback.
        mIsAdFetchRequestInProgress = true;

        final Activity parentActivity = (Activity) context;

        Date currentDate = new Date();

        // A time not yet passed delays the request by the difference. For example, a next time
        // 1000 ms ahead gives a 1000 ms delay. A null or past time sends the request now.
        if (mNextTimeFyberAdRequestShouldBeSent != null && !mNextTimeFyberAdRequestShouldBeSent.before(currentDate)) {
            mScheduledExecutor = Executors.newScheduledThreadPool(3);

            //There is a valid time where we need to send request next,
            //So, we need to schedule the call to sendCancellableAdRequest()
            mScheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    sendCancellableAdRequest(parentActivity);
                }
            }, mNextTimeFyberAdRequestShouldBeSent.getTime() - currentDate.getTime(), TimeUnit.MILLISECONDS);
        } else {
            sendCancellableAdRequest(parentActivity);
        }
    }

    /**
     * @param dateTime time at which next Fyber ad request should be sent
     */
    void setNextTimeFyberAdRequestShouldBeSent(final Date dateTime) {
        // Read by the next fetchAd only, because sendCancellableAdRequest clears it.
        mNextTimeFyberAdRequestShouldBeSent = dateTime;
    }

    /**
     * Ends the request and stops pending timers. The current callback is notified once, and its
     * reference is dropped so later results don't reach it.
     */
    void onAdAvailable() {
        mIsAdFetchRequestInProgress = false;

        if (mScheduledExecutor != null) {
            //cancel pending timers
            mScheduledExecutor.shutdownNow();
        }

        OnFyberAdAvailableCallback oldCallback = null;

        if (mOnFyberAdAvailableCallbackRef != null) {
            oldCallback = mOnFyberAdAvailableCallbackRef.remove();
        }

        mOnFyberAdAvailableCallbackRef = null;

        if (oldCallback != null) {
            oldCallback.onFyberAdAvailable(getAdType());
        }
    }

    /**
     * The two-minute timeout passes false, since it already runs on that executor. Other callers
     * pass true to stop pending timers.
     */
    void onAdNotAvailable(boolean shouldCancelTimer) {
        ViggleLog.d("FyberAdFetcher", "Ad is not available from Fyber SDK");

        mIsAdFetchRequestInProgress = false;

        if (shouldCancelTimer && mScheduledExecutor != null) {
            mScheduledExecutor.shutdownNow();
        } else if (mScheduledExecutor != null) {
            mScheduledExecutor.shutdown();
        }

        OnFyberAdAvailableCallback oldCallback = null;

        if (mOnFyberAdAvailableCallbackRef != null) {
            oldCallback = mOnFyberAdAvailableCallbackRef.remove();
        }

        mOnFyberAdAvailableCallbackRef = null;

        if (oldCallback != null) {
            oldCallback.onFyberAdNotAvailable(getAdType());
        }
    }

    protected abstract FyberAdType getAdType();

    protected abstract boolean sendAdRequest(Activity parentActivity);

    public abstract boolean hasValidAd();

    /**
     * Sends ad request to Fyber and will cancel and notify failure callback if Fyber did not call
     * the callback to notify the status in 2 mins.
     *
     * @param parentActivity activity used for the ad request
     */
    private void sendCancellableAdRequest(final Activity parentActivity) {
        // A new pool is made for every request, and it holds both the send task and its timeout.
        if (mScheduledExecutor != null) {
            mScheduledExecutor.shutdown();
        }
        mScheduledExecutor = Executors.newScheduledThreadPool(3);

        // This task only moves to the main thread, where the SDK request is actually sent.
        final Future handler = mScheduledExecutor.submit(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //we are in main thread now
                        if (!sendAdRequest(parentActivity)) {
                            //We need to notify failure to callers here as SDK is not doing that.
                            ViggleLog.d("FyberAdFetcher", "Fyber is not sending request to their servers. Notify failure");

                            onAdNotAvailable(true);
                        }
                    }
                });
            }
        });

        try {
            // After two minutes, if no result has cleared the in-progress flag, the task is
            // cancelled and "not available" is reported.
            mScheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    if (mIsAdFetchRequestInProgress) {
                        //let's cancel the action
                        handler.cancel(true);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //Notify the callback
                                onAdNotAvailable(false);
                            }
                        });
                    }
                }
            }, 2, TimeUnit.MINUTES);
        } catch (RejectedExecutionException rejectedExecutionException) {
            // Without a timer there would be no timeout, so a request still in progress is failed
            // at once.
            ViggleLog.e("FyberAdFetcher", "Exception scheduling timer for canceling task in future: ", rejectedExecutionException);

            //Let's not wait for timer, let's cancel now
            if (mIsAdFetchRequestInProgress) {
                //let's cancel the action
                handler.cancel(true);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //Notify the callback
                        onAdNotAvailable(true);
                    }
                });
            }
        }

        // The delay applies to one request only. Later fetches send immediately unless a new time
        // is set.
        mNextTimeFyberAdRequestShouldBeSent = null;
    }
}
