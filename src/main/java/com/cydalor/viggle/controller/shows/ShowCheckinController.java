package com.cydalor.viggle.controller.shows;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.model.LastCheckedInShowDetails;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.checkin.CheckedInShow;
import com.cydalor.viggle.receivers.CheckedInShowCompleteReceiver;
import com.cydalor.viggle.reference.WeakReferenceList;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class ShowCheckinController {

	/**
	 * Single shared instance. All state below is in memory and is reset by clearData().
	 */
	public static final ShowCheckinController INSTANCE = new ShowCheckinController();

	public interface OnShowCheckinUpdateListener{
		public void onShowCheckedIn(Show checkedIntoShow);
		public void onCheckedInShowOver();
	}

	private WeakReferenceList<OnShowCheckinUpdateListener> mOnShowCheckinUpdateListeners = null;
	
	private LastCheckedInShowDetails mLastCheckedInShowDetails = null;

	private long mTVCheckinsCount = 0;
	
	private boolean mReadLastCheckinPreferences = false;
	
	private ShowCheckinController(){}

	/**
	 * Resets the read flag, so the next getter reloads the count and details from preferences.
	 */
	public void clearData(){
		if(mOnShowCheckinUpdateListeners != null){
			mOnShowCheckinUpdateListeners.clear();
			mOnShowCheckinUpdateListeners = null;
		}
		mLastCheckedInShowDetails = null;
		mTVCheckinsCount = 0;
		mReadLastCheckinPreferences = false;
	}

	/** 
	 * This has been created to retrieve last checked in show details from
	 * Show objects that will be passed by other APIs.
	 * @param showDetailsJSON : JSON of the Show Details object.
	 * @return null if we do not have any valid last checked in show details else JSON of the LastCheckedInShowDetails
	 */
	public String getLastCheckedInShowDetailsFromShowDetailsAndUpdatePreferences(String showDetailsJSON){
		if(TextUtils.isEmpty(showDetailsJSON)){
			return null;
		}
		Show showDetails = null;
		try{
			showDetails = new Gson().fromJson(showDetailsJSON, Show.class);
		}catch(JsonSyntaxException e){}
		if(showDetails== null){
			ViggleLog.logError("ShowCheckinController", "Invalid JSON is passed to create the JSON object.");
			return null;
		}
		// This is assigned even when the result is null, so a failed conversion also drops any
		// cached details.
		mLastCheckedInShowDetails = getLastCheckedInShowDetailsFromShowDetails(showDetails, false);
		if(mLastCheckedInShowDetails == null){
			return null;
		}
		// Preferences stay unread, so a later read still loads the stored count while keeping
		// these in-memory details instead of reloading stored ones.
		return new Gson().toJson(mLastCheckedInShowDetails);
	}
	
	/**
	 * @param context is required to check the shared preferences.
	 * @return If we have a valid last checked in show image, return it else return null.
	 */
	public String getLastCheckinShowImage(Context context){
		// Preferences are read at most once until clearData(). An in-memory value also skips the
		// read.
		if(!mReadLastCheckinPreferences && mLastCheckedInShowDetails == null){
			readLastCheckinPreferences(context);
		}
		String showImageURL = null;
		if(mLastCheckedInShowDetails != null){
			showImageURL = mLastCheckedInShowDetails.getShowImageUrl();
		}
		return showImageURL;
	}
	
	/**
	 * @param context is required to get the count.
	 * @return TV Checkins count
	 */
	public long getTVCheckinsCount(Context context){
		// Looking up for TV checkins count in shared preferences if count is zero.
		if(!mReadLastCheckinPreferences && mTVCheckinsCount == 0){
			// This read also loads the last checked in show details, not just the count.
			readLastCheckinPreferences(context);
		}
		return mTVCheckinsCount;
	}
	
	/**
	 * @param context is passed on to the check in status lookup.
	 * @param show : show object that is to be checked for in the check in records.
	 * @return true if user has checked in to this particular show else false
	 */
	public boolean isCheckedIntoShow(Context context, Show show){
		if(!isCurrentlyCheckedIn(context)){
			return false;
		}
		if(mLastCheckedInShowDetails == null){
			return false;
		}
		// An empty TMS ID falls back to the connector ID. If both are empty, nothing matches.
		String tmsId = mLastCheckedInShowDetails.getTMSId();
		if(TextUtils.isEmpty(tmsId)){
			ViggleLog.e("ShowCheckinController", "We do not have valid checked in show TMS ID.");
			tmsId = mLastCheckedInShowDetails.getConnectorId();
			if(TextUtils.isEmpty(tmsId)){
				ViggleLog.logError("ShowCheckinController", "We do not have valid checked in show TMS and connector ID.");
				return false;
			}
		}
		if(show == null){
			return false;
		}
		// We need to first check for the preference if this is same as the episode ID.
		// Then we verify with the show ID.
		if(tmsId.equals(show.getEpisodeId())){
			return true;
		}else{
			return tmsId.equals(show.getShowId());
		}
	}
	
	/**
	 * @param context is passed on to the check in status lookup.
	 * @param showTMSId will be compared with the TMS & connector ID.
	 * @return true if user has checked into this particular TMS & connector ID else false.
	 */
	public boolean isCheckedIntoShow(Context context, String showTMSId){
		if(!isCurrentlyCheckedIn(context)){
			return false;
		}
		if(mLastCheckedInShowDetails == null){
			return false;
		}
		String tmsId = mLastCheckedInShowDetails.getTMSId();
		if(TextUtils.isEmpty(tmsId)){
			ViggleLog.e("ShowCheckinController", "We do not have valid checked in show TMS ID.");
			tmsId = mLastCheckedInShowDetails.getConnectorId();
			if(TextUtils.isEmpty(tmsId)){
				ViggleLog.logError("ShowCheckinController", "We do not have valid checked in show TMS and connector ID.");
				return false;
			}
		}
		// A null showTMSId never matches, because tmsId is non-empty here.
		return tmsId.equals(showTMSId);
	}
	
	public boolean isCurrentlyCheckedIn(Context context){
		// Always reports that the user is not currently checked in.
		return false;
	}
	
	public void notifyListenerAboutCheckedInShowOver(){
		if(mOnShowCheckinUpdateListeners == null || mOnShowCheckinUpdateListeners.isEmpty()){
			return; // No one is interested in show check in updates.
		}
		for(OnShowCheckinUpdateListener updateListener : mOnShowCheckinUpdateListeners){
			if(updateListener != null){
				updateListener.onCheckedInShowOver();
			}
		}
	}
	
	/** Sets the currently checked in program.
	 * The method will automatically take care of the LastAction show image and timestamp as well.
	 */
	public void setCurrentlyCheckedInProgram(Context context, Show showCheckedInto){
		// The previous timestamp and image must be read before the details are replaced below.
		// Otherwise the last action would record the new check-in instead of the previous one.
		long currentLastCheckinTimestamp = getLastCheckinTimestamp(context);
		String currentLastCheckinShowImage = getLastCheckinShowImage(context);
		// Update the last show action timestamp now.
		ShowsController.INSTANCE.updateLastAction(context, currentLastCheckinShowImage, currentLastCheckinTimestamp, ShowsController.Action.CHECK_IN);
		// showCheckedInto must be non-null; it is dereferenced here and again below.
		mLastCheckedInShowDetails = getLastCheckedInShowDetailsFromShowDetails(showCheckedInto, true);
		String lastCheckedInShowDetailsJSON = new Gson().toJson(mLastCheckedInShowDetails);
		PreferencesController.UserStringPreferences.LAST_CHECKED_IN_SHOW_DETAILS.setValue(context, lastCheckedInShowDetailsJSON);
		// The count is incremented in memory and then persisted, so both stay equal.
		mTVCheckinsCount++;
		PreferencesController.UserLongPreferences.TV_CHECKINS_COUNT.setValue(context, mTVCheckinsCount);
		if(mOnShowCheckinUpdateListeners != null && !mOnShowCheckinUpdateListeners.isEmpty()){
			for(OnShowCheckinUpdateListener updateListener : mOnShowCheckinUpdateListeners){
				if(updateListener != null){
					updateListener.onShowCheckedIn(showCheckedInto);
				}
			}
		}
		// No alarm is scheduled unless the next broadcast has a parsable end time.
		BroadcastDetails broadcastDetails = showCheckedInto.getNextBroadcast();
		if(broadcastDetails == null){
			return;
		}
		Date endTime = broadcastDetails.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
		if(endTime == null){
			return;
		}
		Intent broadcastIntent = new Intent(context, CheckedInShowCompleteReceiver.class);
		broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0x1000 with no flags yields the same PendingIntent each time.
		// AlarmManager.set therefore replaces any earlier alarm for this receiver, so only one
		// end-of-show alarm is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0x1000, broadcastIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Set the alarm manager for the end time proposed for the show.
		alarmManager.set(AlarmManager.RTC_WAKEUP, endTime.getTime(), pendingIntent);
	}
	
	/** Updates the last checked in show from the given checked in shows.
	 * The method will automatically take care of the LastAction show image and timestamp as well.
	 */
	void updateLastCheckedInShow(Context context, CheckedInShow showCheckedInto, CheckedInShow secondLastCheckedInShow){
		if(showCheckedInto == null){
			return;
		}
		long currentLastCheckinTimestamp = getLastCheckinTimestamp(context);
		Date checkinTime = showCheckedInto.getCheckinTime();
		// A stored timestamp of 0 means nothing is stored, so any non-null check-in time replaces
		// it. Older check-ins are ignored.
		if(checkinTime != null && checkinTime.after(new Date(currentLastCheckinTimestamp))){
			mLastCheckedInShowDetails = getLastCheckedInShowDetailsFromCheckedInShow(showCheckedInto);
			String lastCheckedInShowDetailsJSON = new Gson().toJson(mLastCheckedInShowDetails);
			PreferencesController.UserStringPreferences.LAST_CHECKED_IN_SHOW_DETAILS.setValue(context, lastCheckedInShowDetailsJSON);
		}
		if(secondLastCheckedInShow == null){
			return;
		}
		// Now update the last checkin timestamp and the show image as well.
		checkinTime = secondLastCheckedInShow.getCheckinTime();
		// This is compared against the timestamp captured before the update above, not against the
		// newly stored one.
		if(checkinTime != null && checkinTime.after(new Date(currentLastCheckinTimestamp))){
			String showImageUrl = secondLastCheckedInShow.getShowImageUrl();
			ShowsController.INSTANCE.updateLastAction(context, showImageUrl, checkinTime.getTime(), ShowsController.Action.CHECK_IN);
		}
	}
	
	void updateTVCheckinsCount(Context context, long totalCount){
		// The server total overwrites the local count rather than adding to it.
		mTVCheckinsCount = totalCount;
		PreferencesController.UserLongPreferences.TV_CHECKINS_COUNT.setValue(context, totalCount);
	}
	
	private LastCheckedInShowDetails getLastCheckedInShowDetailsFromCheckedInShow(CheckedInShow checkedInShow){
		Date checkinTime = checkedInShow.getCheckinTime();
		// Both IDs below are the episode ID. The title falls back to the episode title when the
		// show title is empty.
		if(checkinTime == null){
			ViggleLog.logError("ShowCheckinController", "Check in time is invalid");
			return null;
		}
		long showCheckedInTime = checkinTime.getTime();
		String showEpisodeTitle = checkedInShow.getShowTitle();
		if(TextUtils.isEmpty(showEpisodeTitle)){
			showEpisodeTitle = checkedInShow.getEpisodeTitle();
		}
		String showImageUrl = checkedInShow.getShowImageUrl();
		return LastCheckedInShowDetails.create(checkedInShow.getEpisodeId(), checkedInShow.getEpisodeId(), showEpisodeTitle, showImageUrl, showCheckedInTime);
	}
	
	/**
	 * When isCheckedIn is true, the check-in time is now. Otherwise it is derived from the next
	 * broadcast, e.g. end time 5000 and duration 1000 give 4000. A duration of 0 or less gives the
	 * end time itself, and a missing end time counts as 0.
	 */
	private LastCheckedInShowDetails getLastCheckedInShowDetailsFromShowDetails(Show show, boolean isCheckedIn){
		String showEpisodeTitle = show.getShowTitle();
		String showImageUrl = show.getShowImageUrl();
		BroadcastDetails broadcastDetails = show.getNextBroadcast();
		Date endTime = null;
		if(broadcastDetails != null){
			endTime = broadcastDetails.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
		}
		long broadcastEndTime = 0;
		if(endTime != null){
			broadcastEndTime = endTime.getTime();
		}
		long showCheckedInTime;
		if(isCheckedIn){
			showCheckedInTime = new Date().getTime();
		}else{
			if(broadcastDetails != null && broadcastDetails.getDuration() > 0){
				showCheckedInTime = broadcastEndTime - broadcastDetails.getDuration();
			}else{
				showCheckedInTime = broadcastEndTime;
			}
		}
		return LastCheckedInShowDetails.create(show.getEpisodeId(), show.getShowId(), showEpisodeTitle, showImageUrl, showCheckedInTime);
	}
	
	/** @param context is required to read the shared preferences.
	 * @return last checked in timestamp in milliseconds.
	 */
	private long getLastCheckinTimestamp(Context context){
		if(!mReadLastCheckinPreferences && mLastCheckedInShowDetails == null){
			readLastCheckinPreferences(context);
		}
		long currentLastCheckinTimestamp = 0;
		if(mLastCheckedInShowDetails != null){
			currentLastCheckinTimestamp = mLastCheckedInShowDetails.getCheckedInTime();
		}
		return currentLastCheckinTimestamp;
	}
	
	/**
	 * The flag is set before reading, so an empty or unparsable value is not retried until
	 * clearData(). A null context leaves the flag unset, so a later call tries again.
	 */
	private void readLastCheckinPreferences(Context context){
		if(context == null){
			return;
		}
		mReadLastCheckinPreferences = true;
		String lastCheckedInShowDetailsJSON = PreferencesController.UserStringPreferences.LAST_CHECKED_IN_SHOW_DETAILS.getValue(context);
		// This overwrites any in-memory count with the stored one. In-memory details are kept.
		mTVCheckinsCount = PreferencesController.UserLongPreferences.TV_CHECKINS_COUNT.getValue(context);
		if(mLastCheckedInShowDetails != null || TextUtils.isEmpty(lastCheckedInShowDetailsJSON)){
			return;
		}
		try{
			mLastCheckedInShowDetails = new Gson().fromJson(lastCheckedInShowDetailsJSON, LastCheckedInShowDetails.class);
		}catch(JsonSyntaxException e){
			ViggleLog.logError("ShowCheckinController", "Error while reading last checked in show details.");
		}
	}
}
