/*
 * Adapts check-in history items to list rows in one of two layouts, chosen by the layout resource
 * ID. The show-page layout shows an episode title, an episode number and a relative check-in time.
 * The other layout shows the show title, channel, formatted check-in time and banner image, and
 * opens the show page on tap. Loading rows come from LoadingListAdapter's showLoadingRow. A
 * recycled row is reused only if it contains an R.id.title view.
 */
package com.cydalor.viggle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.adapters.LoadingListAdapter;
import com.cydalor.viggle.model.CheckinHistory;
import com.cydalor.viggle.model.ProgramData;
import com.cydalor.viggle.util.ImageUtils;
import com.cydalor.viggle.util.ViggleBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ro.galteria.fuzzy.FuzzyDateEnglishMessages;
import ro.galteria.fuzzy.FuzzyDateFormatter;

public class CheckinHistoriesAdapter extends LoadingListAdapter<CheckinHistory> implements View.OnClickListener {

	private int layoutResourceId;
	/**
	 * This format uses the device's default time zone and locale. For example, a Tuesday check-in
	 * at 3:05 PM formats as "Tue | 3:05PM" after upper-casing.
	 */
	private static final SimpleDateFormat checkInFormat = new SimpleDateFormat("EEE '|' h:mmaa");

	private String TAG = CheckinHistoriesAdapter.class.getSimpleName();

	private Activity activity;

	public CheckinHistoriesAdapter(final Activity activity, final int layoutResourceId, List<CheckinHistory> checkinHistories) {
		super(activity, layoutResourceId, checkinHistories);
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(final int position, final View _convertView, final ViewGroup parent) {
		// Compares the layout ID given to the constructor against the show-page item layout to
		// pick the row builder.
		return layoutResourceId == R.layout.checkin_history_show_item ? setShowCheckinItem(position, _convertView, parent) : setCheckinItem(position, _convertView, parent); 
	}	
		
	private View setShowCheckinItem(int position, View _convertView, ViewGroup parent) {
		final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView;
		if (showLoadingRow(position)) {
			final LinearLayout temp = new LinearLayout(getContext());
			// Because attachToRoot is true, inflate returns the LinearLayout wrapper rather than
			// the inflated layout.
			convertView = vi.inflate(R.layout.pending_list_item, temp, true);
		} else { 
			final CheckinHistory item = getItem(position);
			LinearLayout rowLayout = (LinearLayout) _convertView;
			// A recycled view without an R.id.title child, such as a recycled loading row, is
			// discarded and a fresh row is inflated.
			if (rowLayout != null) {
				final TextView episodeTitleTv = (TextView) rowLayout.findViewById(R.id.title);
				if (episodeTitleTv == null) {
					rowLayout = null;
				}
			}

			if (rowLayout == null) {
				rowLayout = new LinearLayout(getContext());
				vi.inflate(layoutResourceId, rowLayout, true);
			}
			
			final TextView episodeTitleTv = (TextView) rowLayout.findViewById(R.id.episode_title);
			// The episode title is preferred, with the program title as a fallback; if neither is
			// set, the TextView is not updated.
			if (item.getProgramData() != null && item.getProgramData().getEpisodeTitle() != null) {
				episodeTitleTv.setText(item.getProgramData().getEpisodeTitle());
			} else if (item.getProgramData() != null && item.getProgramData().getTitle() != null) {
				episodeTitleTv.setText(item.getProgramData().getTitle());
			}
			final TextView episodeNumTv = (TextView) rowLayout.findViewById(R.id.episode_number);
			// The episode number is shown as "Ep. N" only when it is above zero; otherwise its
			// view is hidden.
			if (item.getProgramData() != null && item.getProgramData().getEpisodeNumber() > 0) {
				episodeNumTv.setText("Ep. " + item.getProgramData().getEpisodeNumber().toString());
			} else {
				episodeNumTv.setVisibility(View.GONE);
			}
			
			// A null, zero or negative check-in time leaves the date text unset.
			if (item.getCheckInTime() != null && item.getCheckInTime() > 0) {
				//watched date / checked in date
				Date watchedDate = new Date(item.getCheckInTime());
				Calendar watchedCal = Calendar.getInstance();
				// Both calendars are set to GMT, so FuzzyDateFormatter compares them in one zone
				// when turning the gap into relative English text.
				watchedCal.setTimeZone(TimeZone.getTimeZone("GMT+00"));
				watchedCal.setTime(watchedDate);
				watchedCal.setTimeZone(TimeZone.getTimeZone("GMT+00"));

				// current time / device's time
				Calendar nowcal = Calendar.getInstance();
				nowcal.setTimeZone(TimeZone.getTimeZone("GMT+00"));
				FuzzyDateFormatter formatter = new FuzzyDateFormatter(nowcal, (new FuzzyDateEnglishMessages()));
				String fuzzyDateStr = formatter.timeAgo(watchedCal);
				TextView checkinTimeTv = (TextView) rowLayout.findViewById(R.id.checkin_date);
				checkinTimeTv.setText(fuzzyDateStr);
			}

			convertView = rowLayout;
		}
		return convertView;
	}

	private View setCheckinItem(final int position, final View _convertView, final ViewGroup parent) {
		final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView;
		if (showLoadingRow(position)) {
			final RelativeLayout temp = new RelativeLayout(getContext());
			convertView = vi.inflate(R.layout.pending_list_item, temp, true);
		} else { 

			final CheckinHistory item = getItem(position);
			RelativeLayout rowLayout = (RelativeLayout) _convertView;
			// The same reuse rule applies as for the show-page rows: a recycled view without a
			// title view is replaced.
			if (rowLayout != null) {
				final TextView showNameTv = (TextView) rowLayout.findViewById(R.id.title);
				if (showNameTv == null) {
					rowLayout = null;
				}
			}

			if (rowLayout == null) {
				rowLayout = new RelativeLayout(getContext());
				vi.inflate(layoutResourceId, rowLayout, true);
			}

			final ImageView checkinShowImageView = (ImageView) rowLayout.findViewById(R.id.checkin_show_image);
			final TextView showNameTv = (TextView) rowLayout.findViewById(R.id.title);
			if (item.getProgramData() != null && item.getProgramData().getTitle() != null) {				
				showNameTv.setText(item.getProgramData().getTitle());
			}

			// The raw channel ID is used as the subtitle and is appended to the date line when it
			// is non-null.
			final String channelId = item.getChannelID();
			final TextView networkNameTv = (TextView) rowLayout.findViewById(R.id.subtitle);
			networkNameTv.setText(channelId);	
			
			final TextView checkedInDateTv = (TextView) rowLayout.findViewById(R.id.subtitle2);
			// The date line is written only when both the program data and the check-in time are
			// present.
			if (item.getProgramData() != null && item.getCheckInTime() != null) {
				checkedInDateTv.setText("Checked in: "
								+ checkInFormat.format(
										new Date(item.getCheckInTime()))
										.toUpperCase() 
								+ (channelId != null ? " | " + item.getChannelID() : ""));
			}

			final ProgramData programData = item.getProgramData();
			if (programData != null && programData.getImages() != null) {
				// The banner is loaded through the hosting activity's image lifecycle, with the
				// placeholder shown meanwhile. The cast needs the activity to be a
				// ViggleBaseActivity.
				final String url = ImageUtils.getShowBannerUrl("Banner", programData.getImages(), 1.3432835820895523, 90d);
				((ViggleBaseActivity) activity).getImageFetchingLifecycle().loadImage(checkinShowImageView, url, R.drawable.showpage_image_placeholder);
			} else {
				checkinShowImageView.setImageResource(R.drawable.showpage_image_placeholder);
			}

			// The row carries its item as the tag, so one shared click listener can find which
			// history was tapped.
			rowLayout.setOnClickListener(this);
			rowLayout.setTag(item);

			convertView = rowLayout;
		}
		return convertView;
	}

	@Override
	public void  onClick(final View v) {
		// The show page is opened using the item's program GUID.
		CheckinHistory item = (CheckinHistory) v.getTag();
		final Intent intent = new Intent(activity.getApplicationContext(), ShowPageActivity.class);
		intent.putExtra("programId", item.getProgramGuid());
		activity.startActivity(intent);
	}	

}
