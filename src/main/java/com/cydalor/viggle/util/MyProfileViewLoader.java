/*
 * Binds rows for the profile screen's lists: transactions, check-ins, redeemed rewards, likes,
 * reminders and friends. Each public configure method casts the list item to its model type and
 * reuses convertView only when isViewOfType confirms it came from the matching layout; otherwise
 * it inflates a new one. It then fills the text views and hands image loads to the caller's
 * ImageFetchingLifecycle. All members are static and share the date and number formats declared at
 * the top, and the reminders row also starts a show-details API request whose response later fills
 * its banner.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.CheckinHistory;
import com.cydalor.viggle.model.Friend;
import com.cydalor.viggle.model.ProgramData;
import com.cydalor.viggle.model.RedeemedReward;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.Reward;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.Transaction;
import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class MyProfileViewLoader {
	private static final String TAG = MyProfileViewLoader.class.getSimpleName();
	/**
	 * getDateFormat chooses between these two check-in patterns by age; both put a literal "|"
	 * between the date part and the time.
	 */
	private static final SimpleDateFormat recentCheckInFormat = new SimpleDateFormat("EEE '|' h:mmaa");
	private static final SimpleDateFormat olderCheckInFormat = new SimpleDateFormat("M/d '|' h:mmaa");
	/**
	 * Always uses US grouping, so like counts show as "12,345" whatever the device locale is.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);
	/**
	 * Integer format for points in the device's default locale, so grouping separators follow that
	 * locale.
	 */
	private static NumberFormat numberFormat = NumberFormat.getIntegerInstance();
	/**
	 * This pattern has no zone field, so modifyDateLayout strips any "UTC" text before parsing
	 * with it.
	 */
	private static DateFormat parsingDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Display format shared by the transaction and redeemed-reward rows; it formats in the
	 * device's default time zone.
	 */
	private static DateFormat listDateFormat = new SimpleDateFormat("MMM d, yyyy h:mm a");

	/**
	 * The activity argument is not stored; every member is static, so an instance holds no state.
	 */
	public MyProfileViewLoader(Activity activity) {
	}

	/* Points History popup chunk writer */
	public static View configureTransactionHistoryView(Object item, View convertView) {
		/*
		 * Get transaction object which need to be added inside the list
		 */
		Transaction transaction = (Transaction) item;
		// A recycled row from another list would not have this row's views, so it is dropped
		// unless its R.id.type view is tagged "points_history_item".
		if (!isViewOfType(convertView, "points_history_item")) {
			convertView = null;
		}
		/* If Convertview is null */
		if (convertView == null) {
			/* set transaction history layout inside view */
			convertView = View.inflate(ViggleApp.getAppContext(), R.layout.points_history_item, new FrameLayout(ViggleApp.getAppContext()));
		}

		TextView myPointsView = (TextView) convertView.findViewById(R.id.points_text);
		myPointsView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BOOK));
		// The first bind stores the layout's original pixel size under the view's own id. Each
		// later bind restores that size before any shrinking, so a recycled row that was shrunk
		// for a large amount does not stay small.
		if (myPointsView.getTag(R.id.points_text) == null) {
			myPointsView.setTag(R.id.points_text, myPointsView.getTextSize());
		}
		myPointsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) myPointsView.getTag(R.id.points_text));
		// A transaction shows its credit with "+"; only when the credit is exactly 0 does it show
		// the debit with "-". For example, credit 0 and debit 1500 gives "-1,500" in a locale that
		// groups with commas.
		StringBuilder myPointsMessage = new StringBuilder("+");
		int points = transaction.getCredit();
		if (points == 0) {
			myPointsMessage = new StringBuilder("-");
			points = transaction.getDebit();
		}
		myPointsMessage.append(numberFormat.format(points));

		// Any amount of four or more digits, starting at 1000, drops the text to 24sp.
		if (points > 999) {
			myPointsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}

		myPointsView.setText(myPointsMessage);
		// The text is measured at 30 times the screen density in pixels (60px at density 2). If it
		// is wider than 200px, the size becomes 22 in the default sp unit, overriding the 24sp
		// step above.
		Paint paint = new Paint();
		float scaleval = ViggleApp.getAppContext().getResources().getDisplayMetrics().density;
		float scaledSizeInPixels = 30 * scaleval;
		paint.setTextSize(scaledSizeInPixels);
		if (paint.measureText(myPointsMessage.toString()) > 200) {
			myPointsView.setTextSize(22);
		}

		TextView transactionTypeView = (TextView) convertView.findViewById(R.id.transaction_type);
		transactionTypeView.setText(transaction.getType());

		TextView pointsMessageView = (TextView) convertView.findViewById(R.id.points_message);
		pointsMessageView.setText(transaction.getMessage());

		TextView createdAtView = (TextView) convertView.findViewById(R.id.created_at);
		String newDate = transaction.getCreatedAt();
		// modifyDateLayout converts the raw UTC timestamp to local display text, or returns it
		// mostly unchanged if parsing fails.
		newDate = modifyDateLayout(newDate);
		createdAtView.setText(newDate);
		return convertView;
	}

	/**
	 * ONE_WEEK is 7 × 86,400,000 ms. A check-in 3 days old gets the weekday pattern and one 10
	 * days old gets the month/day pattern. A future time gives a negative difference and so also
	 * gets the weekday pattern.
	 */
	private static SimpleDateFormat getDateFormat(Long checkinTime) {
		final long ONE_WEEK = 604800000L; 
		return ( ONE_WEEK < (System.currentTimeMillis() - checkinTime) ? olderCheckInFormat : recentCheckInFormat );
	}

	/* Checkin history chunk writer */
	public static View configureCheckinHistoryView(Activity activity, ImageFetchingLifecycle imageFetchingLifecycle, Object item, View convertView) {
		/* Get checkin history object which need to be added inside the list */
		CheckinHistory checkin = (CheckinHistory) item;
		if (!isViewOfType(convertView, "reminder_item")) {
			convertView = null;
		}
		/* if convertView is null */
		if (convertView == null) {
			convertView = View.inflate(ViggleApp.getAppContext(), R.layout.reminder_item, new FrameLayout(ViggleApp.getAppContext()));
		}
		/* Get Image View for the checkin image */
		ImageView checkInImage = (ImageView) convertView.findViewById(R.id.checkin_show_image);
		/* Get TextView and Set the show Name */
		TextView txtNameView = (TextView) convertView.findViewById(R.id.title);
		// The episode title is preferred over the program title. If both are null, the title view
		// is cleared.
		if (txtNameView != null && checkin.getProgramData() != null && checkin.getProgramData().getEpisodeTitle() != null) {
			/* Add Show Name inside the list item */
			txtNameView.setText(checkin.getProgramData().getEpisodeTitle());
		} else if (txtNameView != null && checkin.getProgramData() != null && checkin.getProgramData().getTitle() != null) {
			txtNameView.setText(checkin.getProgramData().getTitle());
		} else if (txtNameView != null) {
			txtNameView.setText("");
		}

		// The network name is preferred over the provider name. A blank or missing value falls
		// through, and the result stays "" when neither is usable.
		String channelName = "";
		/* Check Input with not blank or null value */
		if (checkin.getBroadcastData() != null && StringUtils.isNotBlank(checkin.getBroadcastData().getNetworkName())) {
			channelName = checkin.getBroadcastData().getNetworkName();
		} else if (checkin.getBroadcastData() != null && StringUtils.isNotBlank(checkin.getBroadcastData().getProviderName())) {
			channelName = checkin.getBroadcastData().getProviderName();
		}
		/* Get Network Name TextView View and set value */
		TextView txtNetworkNameView = (TextView) convertView.findViewById(R.id.subtitle);
		if (txtNetworkNameView != null) {
			txtNetworkNameView.setText(channelName);
		}
		TextView txtCheckInDateView = (TextView) convertView.findViewById(R.id.subtitle2);
		// The date line needs both program data and a check-in time. A non-blank channel is
		// appended, giving text like "TUE | 8:30PM | channel" after upper-casing.
		if (txtCheckInDateView != null && checkin.getProgramData() != null && checkin.getCheckInTime() != null) {

			SimpleDateFormat df = getDateFormat(checkin.getCheckInTime());
			txtCheckInDateView.setText(df.format(new Date(checkin.getCheckInTime())).toUpperCase() + (StringUtils.isNotBlank(channelName) ? " | " + channelName : ""));
		}
		ProgramData programData = checkin.getProgramData();

		/* If Program Data is not null */
		if (programData != null && programData.getImages() != null) {

			/*
			 * Using ImageUtils class method getShowBannerUrl get the banner url and load it
			 */
			String showImage = ImageUtils.getShowBannerUrl("Banner", programData.getImages(), 1.3432835820895523, 80);
			// Without images the placeholder is set directly, so a recycled row never keeps the
			// previous show's picture.
			imageFetchingLifecycle.loadImage(checkInImage, showImage, R.drawable.showpage_image_placeholder);
		} else {
			checkInImage.setImageResource(R.drawable.showpage_image_placeholder);
		}
		// The row's own tag is replaced by the model object. isViewOfType reads the tag on the
		// R.id.type child instead, so the two do not collide.
		convertView.setTag(checkin);
		return convertView;
	}

	public static View configureRedeemRewardsView(Activity activity, ImageFetchingLifecycle imageFetchingLifecycle, Object item, View convertView) {
		RedeemedReward redeemedReward = (RedeemedReward) item;
		if (!isViewOfType(convertView, "redeemed_reward_item")) {
			convertView = null;
		}
		/* If convertview is null */
		if (convertView == null) {
			convertView = View.inflate(ViggleApp.getAppContext(), R.layout.redeemed_reward_item, new FrameLayout(ViggleApp.getAppContext()));
		}

		TextView titleTv = (TextView) convertView.findViewById(R.id.redeemed_reward_title);
		if (redeemedReward.getReward() != null && redeemedReward.getReward().getTitle() != null) {
			titleTv.setText(redeemedReward.getReward().getTitle());
		}

		TextView pointsTv = (TextView) convertView.findViewById(R.id.redeemed_reward_points);

		// The redemption amount fills the format string resource. Each field is checked for null
		// first, so the points view is left untouched when any link is missing.
		if (pointsTv != null && redeemedReward.getRedemptionInfo() != null && redeemedReward.getRedemptionInfo().getRedemptionAmount() != null) {
			String pointsStr = String.format(ViggleApp.getAppContext().getResources().getString(R.string.redeemed_rewards_num_points_tv), redeemedReward.getRedemptionInfo().getRedemptionAmount());
			pointsTv.setText(pointsStr);
		}

		TextView redeemedDateTv = (TextView) convertView.findViewById(R.id.redeemed_date);

		/* If reward is not null & RedemptionDateRaw is not null */
		if (redeemedReward.getReward() != null && redeemedReward.getRedemptionInfo() != null
				&& redeemedReward.getRedemptionInfo().getRedemptionDateRaw() != null) {
			// The pattern expects a literal "UTC" suffix and parses in UTC. On a
			// parse failure the date view is left unchanged.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'UTC'");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				Date redeemedDate = fmt.parse(redeemedReward.getRedemptionInfo().getRedemptionDateRaw());
				redeemedDateTv.setText(listDateFormat.format(redeemedDate));

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		/* If Reward is not null & thumbnail url is not null */
		Reward reward = redeemedReward.getReward();
		// The thumbnail is only loaded when the reward has a URL; otherwise the image view is not
		// changed on this bind.
		if (reward != null && reward.getThumbnailImageUrl() != null) {
			String imageUrl = reward.getThumbnailImageUrl();
			setBitmap(imageFetchingLifecycle, convertView, imageUrl, R.id.redeemed_reward_image);
		}

		convertView.setTag(redeemedReward);
		return convertView;

	}

	/* Likes Writer Over the view */
	public static View configureLikesView(Activity activity, ImageFetchingLifecycle imageFetchingLifecycle, Object item, View convertView) {
		/* Get Show Details object which need to be added inside the list */
		ShowDetails like = (ShowDetails) item;
		if (!isViewOfType(convertView, "reminder_item")) {
			convertView = null;
		}
		if (convertView == null) {
			convertView = View.inflate(ViggleApp.getAppContext(), R.layout.reminder_item, new FrameLayout(ViggleApp.getAppContext()));
		}
		/* Get TextView and Show the Show Name */
		TextView txtNameView = (TextView) convertView.findViewById(R.id.title);
		// getProgramData() is dereferenced without a check, so this row type requires program data
		// on every like.
		if (like.getProgramData().getTitle() != null) {
			txtNameView.setText(like.getProgramData().getTitle());
		}
		/* Get TextView and the show Text */
		TextView txtSubTitleView = (TextView) convertView.findViewById(R.id.subtitle);
		setShowDetailsText(txtSubTitleView, like);
		/* Get TextView Show People who like */
		TextView txtWhoLikeView = (TextView) convertView.findViewById(R.id.subtitle2);
		// A missing like count is shown as 0, giving "Liked by 0 people".
		Integer numLikes = 0;
		if (like.getNumLikes() != null) {
			numLikes = like.getNumLikes();
		}
		// With US grouping, a count of 1500 reads "Liked by 1,500 people".
		txtWhoLikeView.setText("Liked by " + NUMBER_FORMAT.format(numLikes) + " people");
		/* Get ImageView Show View Image */
		ImageView showImageView = (ImageView) convertView.findViewById(R.id.checkin_show_image);
		/*
		 * Here Used setImage method to set image
		 */
		setImage(imageFetchingLifecycle, showImageView, like);
		convertView.setTag(like);
		return convertView;
	}

	/**
	 * Formats the broadcast's start time and provider name with the LONG style. The broadcast data
	 * is used without a null check, so callers must supply it.
	 */
	private static void setShowDetailsText(TextView nextBroadcastText, ShowDetails showDetails) {
		BroadcastData broadcastData = showDetails.getBroadcastData();

		String broadcastStr = DateTimeUtil.getDisplayDateTimeString(broadcastData.getStartTime(), broadcastData.getProviderName(),
				GeneralUtils.BroadcastFormatEnum.LONG);
		nextBroadcastText.setText(broadcastStr);

	}

	public static View configureRemindersView(final Activity activity, final ImageFetchingLifecycle imageFetchingLifecycle, Object item,
			View convertView, String headerTitle) {
		BroadcastData reminder = (BroadcastData) item;
		if (!isViewOfType(convertView, "checkin_history_item")) {
			convertView = null;
		}
		/* if convertview is null */
		if (convertView == null) {
			convertView = View.inflate(ViggleApp.getAppContext(), R.layout.reminder_item, new FrameLayout(ViggleApp.getAppContext()));
		}

		TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
		if (txtDay != null) {
			// A null header hides the day label entirely (GONE, taking no space); a present one is
			// shown upper-cased.
			if (headerTitle != null) {
				txtDay.setVisibility(View.VISIBLE);
				txtDay.setText(headerTitle.toUpperCase());
			} else {
				txtDay.setVisibility(View.GONE);
			}
		}

		/* get Banner Image View */
		final ImageView showImage = (ImageView) convertView.findViewById(R.id.checkin_show_image);

		TextView showNameTv = (TextView) convertView.findViewById(R.id.title);
		if (StringUtils.isNotBlank(reminder.getProgramTitle())) {
			showNameTv.setText(reminder.getProgramTitle());
		}

		TextView checkedInDateTv = (TextView) convertView.findViewById(R.id.subtitle2);

		// The airing text is trimmed and then one trailing "|" is cut off. For example, "MON 8:00
		// PM |" becomes "MON 8:00 PM ", and the trailing space stays because trimming ran first.
		if (StringUtils.isNotBlank(reminder.getAirDateTimeRaw())) {
			String formattedAiringString = DateTimeUtil.getDisplayDateTimeString(reminder.getStartTime(), reminder.getProviderName(),
					GeneralUtils.BroadcastFormatEnum.REMINDER);
			formattedAiringString = formattedAiringString.trim();
			if (formattedAiringString.endsWith("|")) {
				formattedAiringString = formattedAiringString.substring(0, formattedAiringString.length() - 1);
			}
			checkedInDateTv.setText(formattedAiringString);
		}

		/* Create Api Request Handling */
		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil.getShowDetailURL());
		apiRequest.getParams().put("program_id", reminder.getScheduledProgramId());

		/* Api Request Handling to managed Api Request */
		ApiDownloadManager.scheduleApiRequest(apiRequest, activity, new ApiRequestListener() {

			@Override
			public boolean isListeningForRequest(String requestId) {
				// Returning false keeps this listener out of request-id filtering; results reach
				// it only through the callbacks below.
				return false;
			}

			@Override
			public void onDataAvailable(ResponseWrapper responseWrapper) {
				// The response data is cast to ShowDetails. The banner is requested at a ratio
				// computed as 320/240, and the result is loaded into the ImageView captured when
				// the request was made.
				String showBannerUrl = ImageUtils.getShowBannerUrl("Banner", ((ShowDetails) responseWrapper.getData()).getProgramData().getImages(), 320
						/ (double) 240, 80);
				imageFetchingLifecycle.loadImage(showImage, showBannerUrl, R.drawable.showpage_image_placeholder);
			}

			// Errors are ignored, so the image view keeps whatever it showed before.
			@Override
			public void onApiRequestError(List<ResponseError> errors) {
			}
		});
		convertView.setTag(reminder);
		return convertView;
	}

	/* Friends Writer Over the view */
	public static View configureFriendsView(Activity activity, ImageFetchingLifecycle imageFetchingLifecycle, Object item, View convertView) {
		Friend friend = (Friend) item;
		if (!isViewOfType(convertView, "profile_friends")) {
			convertView = null;
		}

		if (convertView == null) {
			convertView = View.inflate(ViggleApp.getAppContext(), R.layout.profile_friends, new FrameLayout(ViggleApp.getAppContext()));

		}

		TextView titleTv = (TextView) convertView.findViewById(R.id.display_name);
		// Each field is set only when a non-blank value exists; a missing display or Facebook name
		// leaves the view's previous text.
		if (StringUtils.isNotBlank(friend.getDisplayName())) {
			titleTv.setText(friend.getDisplayName());
		}

		TextView facebookNameTv = (TextView) convertView.findViewById(R.id.name);
		if (friend.getSocialData() != null && friend.getSocialData().getFacebookData() != null
				&& StringUtils.isNotBlank(friend.getSocialData().getFacebookData().getName())) {
			facebookNameTv.setText(friend.getSocialData().getFacebookData().getName());
		}

		String imageUrl = friend.getProfilePhoto();
		// The profile photo URL is passed on as is, with the shared show placeholder drawable.
		setBitmap(imageFetchingLifecycle, convertView, imageUrl, R.id.profile_image);
		convertView.setTag(friend);
		return convertView;
	}

	/* Change Date Format */
	private static String modifyDateLayout(String inputDate) {
		// Example in a UTC+2 zone: a wall time of 12:00:00 parses as 10:00 UTC, and adding the
		// 2-hour offset gives an instant that displays locally as 14:00. In effect, the UTC input
		// is shown in local time.
		try {
			// "UTC" is stripped because the parse pattern has no zone. The date is parsed in the
			// default zone, then moved forward by that zone's offset at that time, including DST.
			inputDate = inputDate.replace("UTC", "");
			Date date = parsingDateFormat.parse(inputDate);
			TimeZone yourTimeZone = TimeZone.getDefault();
			date.setTime(date.getTime() + yourTimeZone.getOffset(date.getTime()));

			inputDate = listDateFormat.format(date);

		} catch (ParseException e) {
		}
		// On a parse failure the input is returned with "UTC" already removed, not in its original
		// form.
		return inputDate;
	}

	/* Set Image */
	private static void setImage(ImageFetchingLifecycle imageFetchingLifecycle, ImageView imageView, ShowDetails showDetails) {
		/* Check not null with ImageView and show details object */
		if (imageView != null && showDetails != null) {
			/*
			 * Get image url From ImageUtils class
			 */
			String url = ImageUtils.getShowBannerUrl("Banner", showDetails.getProgramData().getImages(), 1.3333333333333333, 80);

			// Only the view and the details are null-checked; the program data and its images are
			// dereferenced directly.
			imageFetchingLifecycle.loadImage(imageView, url, R.drawable.showpage_image_placeholder);

		}

	}

	/* Download Picture and set in imageview */
	private static void setBitmap(ImageFetchingLifecycle imageFetchingLifecycle, View relativeLayout, String imageUrl, int id) {
		/* Get ImageView */
		ImageView imageView = (ImageView) relativeLayout.findViewById(id);
		/*
		 * Using Image fetching LifeCycle picture Downloaded by imageUrl
		 */
		imageFetchingLifecycle.loadImage(imageView, imageUrl, R.drawable.showpage_image_placeholder);

	}

	/**
	 * True only for a non-null view whose R.id.type descendant exists and is tagged with exactly
	 * this string. A null convertView or a foreign layout returns false and forces a fresh
	 * inflate.
	 */
	private static boolean isViewOfType(View item, String type) {
		return item != null && item.findViewById(R.id.type) != null && item.findViewById(R.id.type).getTag().equals(type);
	}

}
