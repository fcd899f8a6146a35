package com.cydalor.viggle.controller;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.bonus.BonusItems;
import com.cydalor.viggle.model.perk.show.BonusInfo;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.PerkWeakReferenceList;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A Controller for fetching the List Of Bonus Items to Display as Carousel Items
 */
public enum BonusItemsController implements OnRequestFinishedListener<BonusItems> {
    /**
     * The single enum instance holds the process-wide cache, listener list, request flag and
     * refresh times for bonus items.
     */
    INSTANCE;

    /**
     * Types of errors reported to {@link OnBonusItemsAvailableListener#onBonusItemsFetchError(ErrorType)}
     */
    public enum ErrorType {
        // A Network Error caused while hitting the API
        ERROR_NO_INTERNET,
        // A server error returned by the API
        ERROR_HTTP,
        // Any other error
        ERROR_GENERIC
    }

    /**
     * An Interface for consumers who want to be notified back when the API responds back to
     * giving us the list of Bonus Items obtained from calling
     * {@link ViggleAPIRequestController#getBonusItems(Context, OnRequestFinishedListener)}
     *
     */
    public interface OnBonusItemsAvailableListener {
        /**
         * Called when the list of Bonus Items which are supposed to be a part of the Carousel
         * is available.
         *
         * @param bonusItems A List of {@link BonusItem} objects which are retrieved from the REST API call
         * @param isFromCache - {@code true} if the value is fetched from cache
         */
        void onBonusItemsAvailable(List<BonusItem> bonusItems, boolean isFromCache);

        /**
         * Called when fetching the bonus items failed.
         *
         * @param errorType Type of Error that has been generated
         */
        void onBonusItemsFetchError(ErrorType errorType);
    }

    /**
     * A List which holds all the Bonus Items returned by the REST API call.
     */
    private List<BonusItem> mCurrentBonusItems = null;
    /**
     * Weak references to {@link OnBonusItemsAvailableListener} - these listeners need to be
     * notified whenever we receive a response from the REST API
     */
    private PerkWeakReferenceList<OnBonusItemsAvailableListener> mOnBonusItemsAvailableListenersRef =
            null;
    /**
     * Indicates if there is ongoing Request for listing the Bonus Item Carousels
     */
    private boolean mIsBonusItemsRequestInProgress = false;
    /**
     * To determine next time the bonus items should be refreshed.
     */
    private Calendar mNextRefreshTime = null;

    /**
     * The elapsed realtime at which the last successful response for the bonus items arrived.
     * This is necessary to adjust the time ticks accordingly
     */
    private long mLastRequestTime = -1;

    /**
     * Meant for the {@link BonusItemsController} to Fetch the Bonus items from the REST API call
     * and updating the {@link #mCurrentBonusItems} with the value fetched from the REST API call
     *
     * @param context The Context in which this api is being hit
     * @param forceRefresh True to force a fresh fetch from the server, {@code false}
     *                     to use the cached values while they are still valid
     * @param bonusItemsAvailableListener The listener of type {@link OnBonusItemsAvailableListener}
     *                                    who needs to be notified about the status of this api call
     * @see OnBonusItemsAvailableListener
     * @see #onSuccess(BonusItems, String)
     * @see #onFailure(com.jalsafen.request.ErrorType, PerkResponse)
     */
    public void getBonusItems(final Context context,
                              boolean forceRefresh,
                              OnBonusItemsAvailableListener bonusItemsAvailableListener) {
        // With a valid cache the listener is answered at once with isFromCache true and is never
        // registered, so it gets no callback from a request that may still be in flight.
        if (!shouldUpdateBonusItems(forceRefresh)) {
            bonusItemsAvailableListener.onBonusItemsAvailable(mCurrentBonusItems, true);
            return;
        }
        // Create the listener list on first use and register this listener
        if (mOnBonusItemsAvailableListenersRef == null) {
            mOnBonusItemsAvailableListenersRef =
                    new PerkWeakReferenceList<>();
        }
        // The listener is registered before the in-progress check, so a caller arriving while a
        // request is running is still notified when that request finishes; all registered
        // listeners share the one response.
        mOnBonusItemsAvailableListenersRef.addReference(bonusItemsAvailableListener);
        mIsBonusItemsRequestInProgressAccessLock.writeLock().lock();
        // Get out if a request for bonus items is already in progress because any concurrent request
        // must not be allowed
        if (mIsBonusItemsRequestInProgress) {
            mIsBonusItemsRequestInProgressAccessLock.writeLock().unlock();
            return;
        }

        // Only the first caller since the last response, cancel or clearData sets the flag and
        // fires the request. The flag is cleared again in the notify methods, in
        // cancelBonusItemsRequest and in clearData.
        // Well there was no pending request for the bonus items so we can carry on with the REST API
        // Call now
        mIsBonusItemsRequestInProgress = true;
        mIsBonusItemsRequestInProgressAccessLock.writeLock().unlock();
        // Fire the request
        ViggleAPIRequestController.INSTANCE.getBonusItems(context, this);
    }

    /**
     * Cancels any active request that is currently running which
     * fetches us the carousel Bonus Items when you want to ignore all the responses that comes
     * corresponding to your request
     *
     * @see #getBonusItems(Context, boolean, OnBonusItemsAvailableListener)
     */
    public void cancelBonusItemsRequest() {
        // Only the waiting listeners and the flag are dropped; the network call itself is left
        // running. A late response still goes through onSuccess and refreshes the cache, but has
        // no listener to notify, and a following getBonusItems call may start a second request
        // meanwhile.
        mIsBonusItemsRequestInProgressAccessLock.writeLock().lock();
        clearBonusItemsAvailableListener();
        mIsBonusItemsRequestInProgress = false;
        mIsBonusItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    /**
     * A Read-Write lock guarding {@link #mIsBonusItemsRequestInProgress}
     */
    private final ReadWriteLock mIsBonusItemsRequestInProgressAccessLock = new ReentrantReadWriteLock();

    /**
     * Clears all the cached data and the pending listeners.
     *
     */
    public void clearData() {
        // All state is reset under the write lock; mLastRequestTime goes back to -1, meaning no
        // response has been received.
        mIsBonusItemsRequestInProgressAccessLock.writeLock().lock();
        clearBonusItemsAvailableListener();
        mCurrentBonusItems = null;
        mIsBonusItemsRequestInProgress = false;
        mNextRefreshTime = null;
        mLastRequestTime = -1;
        mIsBonusItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    /**
     * Finds the position of the bonus item that has this particular {@link AdUnit} in the current
     * list of bonus items.
     *
     * @param adUnit Determine the presence of any {@link AdUnit} in our current list of bonus items
     * @return Returns the position of the {@link AdUnit} which is passed into this method, return
     * -1 if there is no such {@link AdUnit} present inside it
     */
    public int findBonusItemPosition(AdUnit adUnit) {
        if (mCurrentBonusItems == null || mCurrentBonusItems.isEmpty()) {
            return -1;
        }
        int listSize = mCurrentBonusItems.size();
        for (int bonusIndex = 0; bonusIndex < listSize; bonusIndex++) {
            // Compares by identity, which matches the enum constant set in updateAdSlots; the
            // first match wins.
            if (adUnit == mCurrentBonusItems.get(bonusIndex).getAdUnit()) {
                return bonusIndex;
            }
        }
        return -1;
    }

    /**
     * Gives access to a single cached bonus item.
     *
     * @param position - Fetches the Bonus item at the position which is posted into this method
     * @return - The {@link BonusItem} which is located at the given {@code position} inside the
     * {@link #mCurrentBonusItems}, or {@code null} if there is none
     * @see #mCurrentBonusItems
     */
    public BonusItem getBonusItem(int position) {
        // A missing cache, or a position at or past the end, gives null rather than an exception.
        if (mCurrentBonusItems == null || mCurrentBonusItems.size() <= position) {
            return null;
        }
        return mCurrentBonusItems.get(position);
    }

    /**
     * Tells whether a bonus items request is in progress.
     *
     * @return {@code true} if the request is inProgress {@code false} if there are no Pending Requests
     */
    public boolean isBonusItemsRequestInProgress() {
        mIsBonusItemsRequestInProgressAccessLock.readLock().lock();
        boolean isBonusItemsRequestInProgress = mIsBonusItemsRequestInProgress;
        mIsBonusItemsRequestInProgressAccessLock.readLock().unlock();
        return isBonusItemsRequestInProgress;
    }

    /**
     * Sets the refresh time to now, so a later non-forced getBonusItems call finds it in the past
     * and fetches again. The cached items stay in place until a non-empty response replaces them.
     */
    public void resetBonusItemsRefreshTime() {
        mNextRefreshTime = Calendar.getInstance(Locale.getDefault());
    }

    public void populateShowBonusExpiryInfo(BonusInfo bonusInfo, TextView bonusExpiryInfoTextView){
        Date endTime = bonusInfo.getEndTime(BonusInfo.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
        // An aired show gets the fixed aired text in white88. Otherwise the end time is shown in
        // white, or the view is hidden when no display string can be built.
        if(ShowsController.INSTANCE.hasShowAiredAlready(endTime)){
            bonusExpiryInfoTextView.setVisibility(View.VISIBLE);
            bonusExpiryInfoTextView.setText(bonusExpiryInfoTextView.getContext().getResources().getString(R.string.show_has_aired));
            bonusExpiryInfoTextView.setTextColor(bonusExpiryInfoTextView.getContext().getResources().getColor(R.color.white88));
            return;
        }
        String endTimeDisplay = DateTimeUtil.getDisplayDateTimeString(endTime,
                null,
                GeneralUtils.BroadcastFormatEnum.SHORT);
        if(!TextUtils.isEmpty(endTimeDisplay)) {
            bonusExpiryInfoTextView.setVisibility(View.VISIBLE);
            bonusExpiryInfoTextView.setText(bonusExpiryInfoTextView.getContext().getResources()
                    .getString(R.string.until_time, endTimeDisplay));
            bonusExpiryInfoTextView.setTextColor(bonusExpiryInfoTextView.getContext().getResources()
            .getColor(R.color.white));
        }else{
            bonusExpiryInfoTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Get the time with which your cached items needs to be refreshed
     *
     * @return The time in milliseconds after which your bonus items need to be refreshed,
     * or {@link Long#MAX_VALUE} if no such time can be determined
     */
    public long getBonusItemsRefreshTimeMillis(){
        // With no cache there is nothing to schedule, and Long.MAX_VALUE says so.
        if(mCurrentBonusItems == null || mCurrentBonusItems.isEmpty()) {
            return Long.MAX_VALUE;
        }
        // Find the smallest positive expiry among the bonus items whose show has not aired yet
        long expireTimeMillis = Long.MAX_VALUE;
        for(BonusItem bonusItem : mCurrentBonusItems){
            BonusInfo bonusInfo = bonusItem.getBonusInfo();
            if(bonusInfo == null){
                continue;
            }
            Date showEndTime = bonusInfo.getEndTime(BonusInfo.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
            // Don't update the timer for the show that has already aired
            if(ShowsController.INSTANCE.hasShowAiredAlready(showEndTime)){
                continue;
            }
            long bonusExpiryTimeSecs = bonusInfo.getExpiresInSeconds();
            // Until the conversion below, this value is in seconds despite its name. It keeps the
            // smallest positive getExpiresInSeconds; zero or negative expiries, items without
            // bonus info and aired shows are ignored.
            if(bonusExpiryTimeSecs > 0 && bonusExpiryTimeSecs < expireTimeMillis){
                expireTimeMillis = bonusInfo.getExpiresInSeconds();
            }
        }
        // If no item qualified, Long.MAX_VALUE is returned unscaled.
        if(expireTimeMillis != Long.MAX_VALUE){
            // Time passed since the last response arrived
            long lastRequestAgeMillis = (SystemClock.elapsedRealtime() - getLastRequestTime());
            // Convert the expiry to milliseconds, subtract the time already passed and add
            // a delta of 1.5 seconds
            expireTimeMillis = (expireTimeMillis * 1000) - lastRequestAgeMillis + (long)(1.5 * 1000);
        }
        // Both sides of the subtraction are elapsedRealtime milliseconds. Example: smallest expiry
        // 120 s, response 5000 ms ago: 120 × 1000 − 5000 + 1500 = 116500 ms. The result is zero or
        // negative once the age reaches the expiry plus 1.5 s.
        return expireTimeMillis;
    }

    @Override
    public void onSuccess(BonusItems response, String url) {
        // This timestamp is set before the empty check, so even an empty response resets the age
        // used by getBonusItemsRefreshTimeMillis.
        mLastRequestTime = SystemClock.elapsedRealtime();
        List<BonusItem> bonusItems = response.getBonusItems();
        // Nothing to cache, just notify the listeners
        if (bonusItems == null || bonusItems.isEmpty()) {
            // An empty or null list keeps the previous cache and refresh time; listeners still
            // receive what the server sent, with isFromCache false.
            notifyBonusItemsFetched(bonusItems);
            return;
        }
        // Update the Ad Units inside Each Bonus Items
        updateAdSlots(bonusItems);
        // Ad slots are assigned before the list is cached and published, so listeners and
        // findBonusItemPosition already see them.
        mCurrentBonusItems = bonusItems;
        notifyBonusItemsFetched(mCurrentBonusItems);
        mNextRefreshTime = getNextTimeSlotForRefresh();
    }

    /**
     * Get the Time when the last response was received from the server
     * @return The {@link SystemClock#elapsedRealtime()} value in milliseconds
     */
    private long getLastRequestTime() {
        return mLastRequestTime;
    }

    @Override
    public void onFailure(com.jalsafen.request.ErrorType errorType, PerkResponse<BonusItems> response) {
        ErrorType errorTypeFromCall = ErrorType.ERROR_GENERIC;
        // Error types with no case below stay ERROR_GENERIC.
        switch (errorType) {
            case SERVER_ERROR:
                // Oops; something went wrong at the server...
                errorTypeFromCall = ErrorType.ERROR_HTTP;
                break;
            case NETWORK_ERROR:
                errorTypeFromCall = ErrorType.ERROR_NO_INTERNET;
                break;
            case CLIENT_ERROR:
                // Only a 404 client error counts as an empty result; every other 4xx is reported
                // as ERROR_GENERIC.
                if (errorType.getResponseCode() == 404) {
                    // No bonus items available, report an empty result instead of an error
                    notifyBonusItemsFetched(null);
                    return;
                }
                errorTypeFromCall = ErrorType.ERROR_GENERIC;
                break;

            // FORCE_UPDATE is delivered through onBonusItemsAvailable with null, not as an error,
            // and leaves the cache untouched.
            case FORCE_UPDATE:
                // Show the no bonus items situation.
                notifyBonusItemsFetched(null);
                return;

        }

        notifyBonusItemsFetchError(errorTypeFromCall);
    }

    /**
     * Clears and drops the list of listeners.
     *
     */
    private void clearBonusItemsAvailableListener() {
        if (mOnBonusItemsAvailableListenersRef != null) {
            mOnBonusItemsAvailableListenersRef.clear();
            mOnBonusItemsAvailableListenersRef = null;
        }
    }

    /**
     * Get the next refresh time for the bonus items to be cached. The default value is just 30 minutes
     * @return {@link Calendar} time at which the bonus items cached expire.
     */
    private Calendar getNextTimeSlotForRefresh(){
        Calendar currentTime = Calendar.getInstance(Locale.getDefault());
        // Example: a response at 14:10 sets the next refresh to 14:40.
        currentTime.add(Calendar.MINUTE, MAX_CACHING_TIME_IN_MINUTES);
        return currentTime;
    }

    /**
     * Notify the All the listeners which were waiting for it indicating that a the retrieval of the
     * bonus items from the services API is over.
     *
     * @param bonusItems The bonusItems retrieved from the Server.
     */
    private void notifyBonusItemsFetched(List<BonusItem> bonusItems) {
        // Listeners are called while the write lock is held. The list is emptied afterwards, so
        // each registration receives at most one result.
        mIsBonusItemsRequestInProgressAccessLock.writeLock().lock();
        mIsBonusItemsRequestInProgress = false;
        if (mOnBonusItemsAvailableListenersRef != null) {
            // Walk over the Listeners and notify them about the availability of the data
            for (OnBonusItemsAvailableListener listener :
                    mOnBonusItemsAvailableListenersRef
            ) {
                if (listener != null) {
                    listener.onBonusItemsAvailable(bonusItems, false);
                }
            }
            mOnBonusItemsAvailableListenersRef.clear();
        }
        mIsBonusItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    /**
     * Notifies all the listeners that fetching the bonus items failed.
     *
     * @param errorType Type of Error
     */
    private void notifyBonusItemsFetchError(ErrorType errorType) {
        // Mirrors notifyBonusItemsFetched: each waiting listener gets at most one error callback
        // and is then removed.
        mIsBonusItemsRequestInProgressAccessLock.writeLock().lock();
        mIsBonusItemsRequestInProgress = false;
        if (mOnBonusItemsAvailableListenersRef != null) {
            for (OnBonusItemsAvailableListener listener :
                    mOnBonusItemsAvailableListenersRef) {
                if (listener != null) {
                    listener.onBonusItemsFetchError(errorType);
                }
            }
            mOnBonusItemsAvailableListenersRef.clear();
        }
        mIsBonusItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    /**
     * Abstracting logic to check if data needs to be updated or not
     *
     * @param forceRefresh True if the client wants a fresh copy from the server
     * @return true if {@code forceRefresh} is {@code true}, if {@link #mCurrentBonusItems}
     *         is null or empty, or if the cached value is expired; false otherwise
     */
    private boolean shouldUpdateBonusItems(boolean forceRefresh) {
        // Checks run in this order: forced fetch, empty cache, missing refresh time, expired
        // refresh time. before() is strict, so a refresh time equal to now still counts as valid.
        if (forceRefresh) {
            return true;
        }
        if (mCurrentBonusItems == null || mCurrentBonusItems.isEmpty()) {
            return true;
        }
        if(mNextRefreshTime == null){
            return true;
        }
        return mNextRefreshTime.before(Calendar.getInstance(Locale.getDefault()));
    }

    /**
     * The time interval in minutes after which the cache is marked as stale.
     * After that the bonus items are fetched again from the Services API
     */
    private static final int MAX_CACHING_TIME_IN_MINUTES = 30;

    /**
     * Assigns the carousel ad slots, in order, to the ad items of the list
     *
     * @param bonusItems The list of {@link BonusItem} which is getting downloaded
     */
    private void updateAdSlots(List<BonusItem> bonusItems) {
        // Only the first four AD items get slots, in list order. Once SLOT_4 is assigned the
        // method returns, and later AD items keep whatever ad unit they already had. Example:
        // [show, ad, show, ad] gives the two ads SLOT_1 and SLOT_2.
        AdUnit adSlot = AdUnit.CAROUSEL_SLOT_1;
        for (BonusItem bonusItem : bonusItems) {
            if (BonusItem.Type.AD != bonusItem.getItemType()) {
                // Need to assign the Ad Slot only for AD Items
                continue;
            }
            bonusItem.setAdUnit(adSlot);
            switch (adSlot) {
                case CAROUSEL_SLOT_1:
                    adSlot = AdUnit.CAROUSEL_SLOT_2;
                    break;
                case CAROUSEL_SLOT_2:
                    adSlot = AdUnit.CAROUSEL_SLOT_3;
                    break;
                case CAROUSEL_SLOT_3:
                    adSlot = AdUnit.CAROUSEL_SLOT_4;
                    break;
                case CAROUSEL_SLOT_4:
                    return;
            }
        }
    }
}
