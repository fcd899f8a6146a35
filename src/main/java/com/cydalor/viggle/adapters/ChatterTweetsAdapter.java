/*
 * Binds the messages of a SocialGuideTwitterStream to chatter_row list rows for
 * LatestChatterActivity. getView recycles or inflates a row, and loadContentToRow fills in the
 * user name, tweet text, a relative age and the profile image. Count and items are read straight
 * from the current model. setModel only replaces the reference and does not notify the list.
 */
package com.cydalor.viggle.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalor.viggle.LatestChatterActivity;
import com.cydalor.viggle.R;
import com.cydalor.viggle.model.SocialGuideTwitterStream;
import com.cydalor.viggle.model.TwitterMessage;

import java.util.regex.Pattern;

public class ChatterTweetsAdapter extends BaseAdapter
{
	private static final String TAG = "ChatterTweetsAdapter";
	
	private LatestChatterActivity activity;
	static Pattern usernamePattern = Pattern.compile("@([A-Za-z0-9_]+)");
    static Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_]+)");
	private SocialGuideTwitterStream model;
	
	/**
	 * These are seconds per day, per hour and per minute, used as divisors in setDaysAgoText.
	 */
	private final long SECONDS_TO_DAYS_RATIO = 86400;
	private final long SECONDS_TO_HOURS_RATIO = 3600;
	private final long SECONDS_TO_MINUTES_RATIO = 60;
	
	public ChatterTweetsAdapter(SocialGuideTwitterStream model, LatestChatterActivity activity)
	{
		this.model = model;
		this.activity = activity;
	}
	
	public void setModel(SocialGuideTwitterStream model)
	{
		this.model = model;
	}
	
	@Override
	public int getCount()
	{
		return model.getCount();
	}
	
	@Override
	public Object getItem(int index)
	{
		return model.getMessages().get(index);
	}
	
	@Override
	public long getItemId(int index)
	{
		// The tweet's string id is parsed as the row id, so an id that is not a decimal number
		// makes parseLong throw NumberFormatException.
		return Long.parseLong(model.getMessages().get(index).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is refilled in full by loadContentToRow, so no field from its previous
		// tweet survives.
		if( null == convertView ) convertView = View.inflate(activity, R.layout.chatter_row, null);
		
		TwitterMessage tweet = (TwitterMessage)getItem(position);
		
		loadContentToRow(convertView, tweet);

		return convertView;
	}
	
	private void loadContentToRow( View row, TwitterMessage content )
	{
		// The row's tag is overwritten on every bind, so it always refers to the tweet currently
		// shown.
		row.setTag(content);
		setUserName(row,content);
		setTweetText(row,content);
		setDaysAgoText(row,content);
		getProfileImage(row,content);
	}

	private void getProfileImage(View convertView, TwitterMessage message)
	{
		ImageView profileImageView = (ImageView)convertView.findViewById(R.id.profile_image);
		String url = message.getUser().getImageUrl();
		
		// The app's icon drawable is shown while the profile image loads or if it fails.
		activity.getImageFetchingLifecycle().loadImage(
		        profileImageView, url, R.drawable.android_viggle_v);
	}

	private void setDaysAgoText( View convertView, TwitterMessage message )
	{
		TextView numberOfDaysTextView = (TextView)convertView.findViewById(R.id.days_ago_posted);
		String daysAgoText = "";
		// getCreatedAt is treated as seconds, matching the seconds derived from the millisecond
		// clock below.
		long createdTimeInSeconds = message.getCreatedAt();
		long nowInSeconds = System.currentTimeMillis() / 1000;
		long delta = nowInSeconds - createdTimeInSeconds;
		long days = delta / SECONDS_TO_DAYS_RATIO;
		long hours = delta / SECONDS_TO_HOURS_RATIO;
		long minutes = delta / SECONDS_TO_MINUTES_RATIO;
		long seconds = delta;
		// The largest non-zero unit wins, and integer division truncates. For example, a delta of
		// 7500 s gives 0 days and 2 hours, so "2 hours ago"; a delta of 90 s gives "1 minute ago".
		// Only minutes get a singular form, so one day reads "1 days ago". A creation time in the
		// future gives a negative delta and falls through to the seconds branch.
		if( days > 0 )
		{
			// convert to days
			daysAgoText = days + " days ago";
		} else if( hours > 0 ) {
			// convert to hours
			daysAgoText = hours + " hours ago";
		} else if( minutes > 0 ) {
			// convert to minutes
			daysAgoText = minutes + (1 == minutes ? " minute" : " minutes") + " ago";
		} else {
			// use those very seconds
			daysAgoText = seconds + " seconds ago";
		}
		
		numberOfDaysTextView.setText(daysAgoText);
	}

	private void setTweetText( View convertView, TwitterMessage message )
	{
		TextView tweetTextView = (TextView)convertView.findViewById(R.id.user_tweet);
		tweetTextView.setText(message.getText());
	}

	private void setUserName( View convertView, TwitterMessage message )
	{
		TextView userNameTextView = (TextView)convertView.findViewById(R.id.user_name);
		String userName = message.getUser().getName();
		userNameTextView.setText(userName);
	}
}
