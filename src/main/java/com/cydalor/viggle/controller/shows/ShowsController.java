package com.cydalor.viggle.controller.shows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.SelectTVProviderActivity;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.checkin.CommercialBreakDetails;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.ViggleLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller class to handle shows related actions such as check in, set reminder, update fan status, fetch fanned shows, fetch checkin shows. 
 */
public class ShowsController {

    /*
     ************************************ Constants ************************************  **
     *******************************************************************************
     */
	
	//Log tag
	private static final String TAG = "ShowsController";   
	
	
	/*
     ************************************ Nested Types ************************************  **	
     *******************************************************************************
     */

    /**
     * Callback to retry an action once the user has selected a TV provider.
     */
    public interface OnTVProviderSelectedRetryCallback {
        /**
         * Called with the head end id of the selected TV provider, or <code>null</code> if none was selected.
         */
        void retryOnTVProviderSelected(String tvProviderHeadendId);
    }
	
    /**
     * Callback to be notified when various show related actions (Checkin, Set Reminder, Update Fan Status) completes
     */
    public interface OnShowActionPerformedListener<T> {
        /**
         * Called on success of the given action
         * 
         * @param result Response object from the underlying api handling actual action. This will be null for some actions
         */
        public void onActionSuccess(T result);

        /**
         * Called when error occurs
         * 
         * @param errorType Error type specifying the error type
         */
        public void onActionFailure(ErrorType errorType);

        /**
         * Called when the user has to select a TV provider before the action can be performed.
         */
        public void onActionSelectingTVProvider();
    } //OnShowActionPerformedListener   
	
	
	/**
     * Callback interface for fetching shows data from the server, such as checked in shows or fanned shows.
     */
    public interface OnShowsDataAvailableListener<T> {
    	
    	/**
    	 * Callback for the getting the show data
    	 * 
    	 * @param showsData Data returned as argument 
    	 */
    	public void onShowsDataAvailable(T showsData);
    	
    	/**
    	 * 
    	 * @param errorCode Error code
    	 * @param errorMessage Error message
    	 */
    	public void onShowsFetchError(String errorCode, String errorMessage);
    }
	
	/**
     * Error enums to represent error cases
     */
    public enum ErrorType {
        ERROR_SHOW_NOT_CURRENTLY_ON,
        ERROR_NO_TV_PROVIDER_SELECTED, //User didn't select any provider yet
        ERROR_NO_INTERNET_CONNECTION,
        ERROR_HTTP,
        ERROR_GENERIC
    }
    
    /**
     * Enum to represent various actions user can do. 
     */
    public enum Action {
        /**
         * The ordinal of each constant is what gets persisted as the last action type, so
         * reordering or inserting constants changes the meaning of values already saved.
         */
        CHECK_IN, FANNED, SET_REMINDER
    }
	
	/**
     * Enum to represent various source from which actions (CHECK IN, SET REMINDER and FANNED) can be performed:
     * <ul>
     * <li> Bonus item page
     * <li> Show page
     * <li> Vapp banner
     * </ul>
     */
    public enum ActionSource {
    	BONUS_ITEM, 
    	SHOW_PAGE, 
    	VAPP,
    }
	

	
	/*
     ************************************ Singleton ************************************  **	
     *******************************************************************************
     */

    /**
     * A SINGLETON_INSTANCE of this manager
     */
    public static final ShowsController INSTANCE = new ShowsController();

    
    /*
     ************************************ Class Members ************************************  **		
     *******************************************************************************
     */
    
    /**
     * Image URL of the last image show image on which action as the check in is performed
     */
    private String mLastActionShowImageUrl = null;
    
    /**
     * Last performed action timestamp
     */
    private long mLastActionTimestamp = 0;
    
    /**
     * Last performed action type.
     */
    private Action mLastAction = null;
    
    /**
     * Member holding callback implementation to remove the callback reference on checked in shows
     * fetch completion when the data is returned or error gets returned.
     */
    private GetCheckedInShowsAPICallback mGetCheckedInShowsAPICallback = null;
    
    /**
     * Member holding reference to getFannedShows requests 
     */
    private GetFannedShowsAPICallback mGetFannedShowsAPICallback = null;
   
    /**
     * Boolean flag holding whether or not last action info has been read. 
     */
    private boolean mReadLastActionPreferences = false;
    
    /**
     * List of set reminder callbacks. Each callback is removed individually after its completion
     */
    private List<SetReminderCallback> mSetReminderCallbacks = null;
    
    /**
     * Lock on set reminder list to remove/add callback
     */
    private final ReentrantLock mSetRemindersCallbackLock = new ReentrantLock();

    /**
     * Callback implementation to perform the same action when TV provider is selected by user
     */
    private OnTVProviderSelectedRetryCallback mOnTVProviderSelectedRetryCallback = null;
    
    
    /**
     * Callback implementation to remove the reference on update fan status completion
     */
    private FanShowCallback mFanShowCallback = null;
    
    /**
     * Callback implementation to remove the reference on check in completion
     */
    private CheckinCallback mCheckinCallback = null;
    
    
    /**
     * Boolean flag holding whether or not check in history actions have been read
     */
    private boolean mReadCheckinHistory = false;

    
    
    
    /*
     ************************************ Constructors ************************************  **		
     *******************************************************************************
     */
    
    /** Private constructor */
    private ShowsController() {
       
    }

    
    /*
     ************************************ Public Methods ************************************  **		
     *******************************************************************************
     */
    
    /**
     * Cancels current checked in shows request.
     */
    public void cancelCheckedInShowsRequest() {

        // Only the listener is detached and the reference dropped; nothing here stops the request
        // itself.
        if (mGetCheckedInShowsAPICallback != null) {
            mGetCheckedInShowsAPICallback.setOnShowsDataAvailableListener(null);
            mGetCheckedInShowsAPICallback = null;
        }

    }

    /**
     * Cancels current fanned shows request.
     */
    public void cancelFannedShowsRequest() {

        if (mGetFannedShowsAPICallback != null) {
            mGetFannedShowsAPICallback.setOnShowsDataAvailableListener(null);
            mGetFannedShowsAPICallback = null;
        }
    }

    /**
     * Cancels current checkin request.
     */
    public void cancelCheckinRequest() {
        // The callback reference is kept here; it is cleared by resetCheckinCallback or clearData.
        if(mCheckinCallback != null) {
            mCheckinCallback.removeOnShowActionPerformedListener();
        }
    }

    /**
     * Cancels current update fans status request.
     */
    public void cancelUpdateFansStatusRequest() {

        // As with check-in, the reference stays until resetFanShowCallback or clearData clears it.
        if (mFanShowCallback != null) {
            mFanShowCallback.removeOnShowActionPerformedListener();
        }
    }

    /**
     * Cancels current set reminder requests.
     * 
     * @param source specifying the source from where the call to cancel the set reminder requests was initiated
     */
    public void cancelSetReminderRequests(ActionSource source) {
        // Only listeners registered for the given source are removed, and the callbacks stay in
        // the list.
        if (mSetReminderCallbacks != null) {
            for(SetReminderCallback setReminderCallback : mSetReminderCallbacks) {
                // This loop reads the list without taking mSetRemindersCallbackLock.
                setReminderCallback.removeOnShowActionPerformedListener(source);
            }
        }
    }
    
    /**
     * Clears this controllers data.
     */
    public void clearData() {
        // Cancels run before the fields are nulled, because each cancel method needs its reference
        // to reach the callback.
        cancelCheckinRequest();
        cancelCheckedInShowsRequest();
        cancelFannedShowsRequest();
        cancelUpdateFansStatusRequest();
        // All three sources are cancelled so that every set reminder listener is detached,
        // whichever screen registered it.
        cancelSetReminderRequests(ActionSource.BONUS_ITEM);
        cancelSetReminderRequests(ActionSource.SHOW_PAGE);
        cancelSetReminderRequests(ActionSource.VAPP);
        mFanShowCallback = null;
        mCheckinCallback = null;
        mSetReminderCallbacks = null;
        mOnTVProviderSelectedRetryCallback = null;
        mLastActionShowImageUrl = null;
        mLastActionTimestamp = 0;
        mLastAction = null;
        mGetCheckedInShowsAPICallback = null;
        mGetFannedShowsAPICallback = null;
        // Resetting the read flags makes the next use read the persisted state again.
        mReadLastActionPreferences = false;
        mReadCheckinHistory = false;
    }
    

    /**
     * Checks in to the given show.
     * 
     * @param context
     * @param tmsIds
     * @param isManualCheckin
     * @param show
     * @param isCommercial
     * @param showActionPerformedListener
     */
    public void checkin(
        Activity context,                                           
        List<String> tmsIds,  
        boolean isManualCheckin,
        Show show,
        boolean isCommercial,
        OnShowActionPerformedListener<CommercialBreakDetails> showActionPerformedListener) {
        
        /* New callback */
        mCheckinCallback = new CheckinCallback(context, show, isCommercial, showActionPerformedListener);

        //Checkin
        mCheckinCallback.checkin(context, tmsIds, isManualCheckin);       
    }
    
    /**
     * Checks whether show has aired, that is ended.
     * 
     * @param broadcastingTimes Broadcasting times {@link BroadcastDetails} from which show end time is read
     * @return <code>true</code> if show has ended
     */
    public boolean hasShowAiredAlready(BroadcastDetails broadcastingTimes) {
        // A null argument is logged and reported as not aired.
        if (broadcastingTimes != null) {
            // The end time may be null, for example when it cannot be read in this format; the
            // overload then returns false.
            Date showEndTime = broadcastingTimes.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
            return hasShowAiredAlready(showEndTime);
        } else {
            ViggleLog.logError(TAG, "Invalid broadcasting information is passed");
        }
        return false;
    }

    /**
     * Checks whether show has aired, that is ended.
     * 
     * @param showEndTime Show end time. Can be null in which case <code>false</code> is returned.
     * @return <code>true</code> if show has ended
     */
    public boolean hasShowAiredAlready(Date showEndTime) {
        Date currentTime = null;
        boolean showAiredAlready = false;
        
        if (showEndTime != null) {
            currentTime = new Date(); //Current time
            // Date.after is strict, so at exactly the end time the show is not yet counted as
            // aired.
            showAiredAlready = currentTime.after(showEndTime);
        } else {
            ViggleLog.logError(TAG, "Invalid show end time is passed");
        }

        return showAiredAlready;
    }

    /**
     * Checks whether show is airing, or currently running
     * @param broadcastingTimes Broadcasting times {@link BroadcastDetails} from which show start and end time is read
     * @return <code>true</code> if show is currently airing
     */
    public boolean isShowRunningCurrently(BroadcastDetails broadcastingTimes) {
        // A null argument is logged and reported as not running.
        if (broadcastingTimes != null) {
            Date startTime = broadcastingTimes.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
            Date endTime = broadcastingTimes.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
            return isShowRunningCurrently(startTime, endTime);
        } else {
            ViggleLog.logError(TAG, "Invalid broadcasting information is passed");
        }
        return false;
    }

    /**
     * Checks whether show is airing, or currently running
     * @param startTime Broadcast start time
     * @param endTime Broadcast end time
     * @return <code>true</code> if show is currently airing
     */
    public boolean isShowRunningCurrently(Date startTime, Date endTime) {
        Date currentTime = null;
        boolean isShowCurrentlyAiring = false;

        // A missing start or end time is logged and the show counts as not running.
        if (startTime != null) {
            if (endTime != null) {
                currentTime = new Date(); //current time
                // Both bounds are exclusive. For a show running 20:00 to 21:00, exactly 20:00 and
                // exactly 21:00 both return false.
                isShowCurrentlyAiring = currentTime.after(startTime) && currentTime.before(endTime);
            } else {
                ViggleLog.logError(TAG, "Invalid show end time is passed");
            }
        } else {
            ViggleLog.logError(TAG, "Invalid show start time is passed");
        }

        return isShowCurrentlyAiring;
    }
    
    /**
     * Callback method from the StartActivityForResult, called on user action for TV provider select screen.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
    	
    	/*
    	 * User may have chosen the TV provider or cancelled the selection, in which case
    	 * the head end id stays null
    	 */
    	String headEndId = null;
    	// Only result code 1003 carries a selection. Every other code, including a cancel, leaves
    	// headEndId null. The request code is not checked. When the code is 1003, the intent must
    	// carry extras.
    	if(SelectTVProviderActivity.SELECT_TV_PROVIDER_RESULT_CODE == resultCode) {    		
    		Bundle bundle = intent.getExtras();                		           	
            headEndId = bundle.getString("provider_headend_id");
    	} 
    	
    	/*
    	 * Let the pending action retry (or fail) with the selected provider
    	 */
    	if(mOnTVProviderSelectedRetryCallback != null) {
    		// The retry callback is not cleared after use. It stays until it is replaced or
    		// clearData runs.
    		mOnTVProviderSelectedRetryCallback.retryOnTVProviderSelected(headEndId);
    	}
    }
    
    /**
     * Remove a reminder.
     * 
     * @param context
     * @param showId
     * @param showTitle
     * @param showMessage if <code>true</code> then message will be displayed
     */
    public void removeReminder(Context context, String showId, String showTitle, boolean showMessage) {
        
        //Remove reminder
        boolean removedReminder = ReminderManager.INSTANCE.cancelAndDeleteReminder(context, showId);
        
        //If reminder got deleted
        if(removedReminder && showMessage && (context instanceof Activity)) {
            
            //Show notification
            Bundle notificationArgs = GenericNotificationView.getNotificationArgs(
                context.getString(R.string.set_reminder_remove_message_title), 
                context.getString(R.string.set_reminder_remove_message_subtitle, showTitle));
            // The notification needs an Activity. With any other context, the reminder is still
            // removed, but no message is shown.
            TimedNotificationPopup.INSTANCE.showNotification((Activity)context, 
                TimedNotificationPopup.NotificationType.GENERIC, notificationArgs, true);
        }
    }
    
    /**
     * Set Reminder.
     * 
     * @param context
     * @param actionSource specifying the source initiating the action
     * @param broadcastInfo
     * @param showTitle
     * @param showImageUrl
     * @param showActionPerformedListener
     */
    public void setReminder(        
        Activity context,               
        ActionSource actionSource, 
        BroadcastDetails broadcastInfo,
        String showTitle,
        String showImageUrl,        
        OnShowActionPerformedListener<Void> showActionPerformedListener) {
        // The list is created lazily outside the lock.
        if(mSetReminderCallbacks == null) {
            mSetReminderCallbacks = new ArrayList<SetReminderCallback>(); 
        }
        
        // A new callback is created per call, so several reminders can be pending at once, each
        // tied to its own source.
        SetReminderCallback setReminderCallback = new SetReminderCallback(
            context,
            showTitle, 
            showImageUrl, 
            actionSource, 
            showActionPerformedListener);
        // The lock guards only add and remove. Adding before setReminder runs means a callback
        // that completes at once can still find itself in the list and be removed.
        mSetRemindersCallbackLock.lock();
        mSetReminderCallbacks.add(setReminderCallback);
        mSetRemindersCallbackLock.unlock();
        setReminderCallback.setReminder(context, broadcastInfo);
    }   
    
    /**
     * Update fan status.
     * 
     * @param context
     * @param showId
     * @param isLiking
     * @param shouldNotify
     * @param showTitle
     * @param showImageUrl
     * @param showActionPerformedListener
     */
    public void updateFanStatus(
        Activity context, 
        String showId,
        boolean isLiking, 
        boolean shouldNotify,
        String showTitle,
        String showImageUrl,
        OnShowActionPerformedListener<Void> showActionPerformedListener) {
        
        //New fan status callback
        mFanShowCallback = new FanShowCallback(
            context, 
            showTitle,
            showImageUrl,
            showActionPerformedListener);
                 
        //Fan show
        mFanShowCallback.setFanStatus(context, showId, isLiking, shouldNotify);    
    }
    
    /*
     ************************************ Protected/Package Methods ************************************  **    
     *******************************************************************************
     */
    
    /**
     * Remove given callback
     * 
     * @param setReminderCallback Set reminder callback to be removed on its completion
     */
    void removeCallbackOnComplete(SetReminderCallback setReminderCallback) {
        // The list is null after clearData, or before any reminder was set; there is then nothing
        // to remove.
        if (mSetReminderCallbacks == null) { 
            return;
        }

        mSetRemindersCallbackLock.lock();
        // Removal uses equals on the callback, so only the completed callback is dropped.
        mSetReminderCallbacks.remove(setReminderCallback);
        mSetRemindersCallbackLock.unlock();
    }
    
    /**
     * Reset check in callback, to be called when callback completes
     */
    void resetCheckinCallback() {
    	// Called by the callback when it completes, so a later cancelCheckinRequest does not reach
    	// a finished request.
    	mCheckinCallback = null;
    }    
    
    /**
     * Reset fanned show callback, to be called when callback completes
     */
    void resetFanShowCallback() {
    	mFanShowCallback = null;
    }

    /**
     * Reset get checked in shows callback, to be called when callback completes
     */
    void resetGetCheckedInShowsAPICallback() {
    	mGetCheckedInShowsAPICallback = null;
    }
    
    /**
     * Reset get fanned shows callback, to be called when callback completes
     */
    void resetGetFannedShowsAPICallback() {
    	mGetFannedShowsAPICallback = null;
    }
    
    /**
     * Set & update the TV Provider selected callback, so that we can retry the operation once TV provider
     * is selected by the user. 
     * 
     * @param retryCallback Retry callback to manage the retry trigger action
     */
    void setOnTVProviderSelectedRetryCallback(OnTVProviderSelectedRetryCallback retryCallback) {
    	// Only one retry callback is held. Setting a new one replaces any pending retry.
    	mOnTVProviderSelectedRetryCallback = retryCallback;
    }
    
    /**
     * Updates the last show action performed. Should be called whenever check in / fanned / set reminder for show occur. 
     * A check in is only stored if the previous last action was a check in or the new timestamp is newer than the
     * previous one.
     * 
     * @param context Application context to be used to read/save last action info from preferences.
     * @param showImageUrl Image url of the show on which action was performed.
     * @param showActionTimestamp Timestamp at which last show action happened
     * @param lastAction last action and should not be null.
     */
    void updateLastAction(Context context, String showImageUrl, long showActionTimestamp, Action lastAction) {
        // Check-ins re-read the persisted values before comparing, so the comparison uses what was
        // last saved.
        if(lastAction == Action.CHECK_IN) {
           
            //Read last action and show url of that show
            readLastActionPreferences(context);
            
            //Check in is stored as last action only if the last action was a check in or the new action is newer
            if((mLastAction == Action.CHECK_IN) || (showActionTimestamp > mLastActionTimestamp)) {
                mLastActionShowImageUrl = showImageUrl;
                mLastActionTimestamp = showActionTimestamp;
                mLastAction = Action.CHECK_IN;
                saveLastActionPreferences(context);
            }
                        
        } else {
            // Other actions always overwrite, even with an older timestamp.
            mLastActionShowImageUrl = showImageUrl;
            mLastActionTimestamp = showActionTimestamp;
            mLastAction = lastAction;
            saveLastActionPreferences(context);
        }
        return; 
    }
    
    
    /*
     ************************************ Private Methods ************************************  **
     *******************************************************************************
     */
    
    
    //Read last action information
    private void readLastActionPreferences(Context context) {
        if(context != null) {
            mLastActionShowImageUrl = PreferencesController.UserStringPreferences.LAST_ACTION_SHOW_IMAGE.getValue(context); 
            mLastActionTimestamp = PreferencesController.UserLongPreferences.LAST_ACTION_ON_SHOW_TIME_STAMP.getValue(context);
            // With three actions, only indexes 0 to 2 are accepted. Any other stored value leaves
            // mLastAction unchanged.
            int actions = Action.values().length;
            int actionIndex = PreferencesController.UserIntPreferences.LAST_ACTION_TYPE.getValue(context);
            if((actionIndex >= 0) && (actionIndex < actions)) {            
            	mLastAction = Action.values()[actionIndex]; 
            }
            
            // The flag is set only when a context was available to read from.
            mReadLastActionPreferences = true;
        }
    }
    
    //Save last show action
    private void saveLastActionPreferences(Context context) {
        // With a null context nothing is persisted, though the in-memory fields were already
        // updated.
        if(context != null) {
            PreferencesController.UserStringPreferences.LAST_ACTION_SHOW_IMAGE.setValue(context, mLastActionShowImageUrl);
            PreferencesController.UserLongPreferences.LAST_ACTION_ON_SHOW_TIME_STAMP.setValue(context, mLastActionTimestamp); 
            // mLastAction is non-null here because both callers assign it just before saving.
            PreferencesController.UserIntPreferences.LAST_ACTION_TYPE.setValue(context, mLastAction.ordinal());
        }
    }        
}
