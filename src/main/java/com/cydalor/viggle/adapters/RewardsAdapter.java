/*
 * Shows reward tiles and opens a detail screen for the reward that is tapped. The constructor's
 * list is kept in tempRewards as the unfiltered source, while rewards is what getCount, getItem
 * and getView read. RewardFilter rebuilds rewards from tempRewards using the point range of the
 * current RewardTier. Each row stores its Reward as the view tag for onClick to read, and a click
 * flag blocks further clicks until onResume.
 */
package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.RewardDetailActivity;
import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;
import com.cydalor.viggle.model.Reward;
import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RewardsAdapter extends ArrayAdapter<Reward> implements
		View.OnClickListener {

	/**
	 * Image height is the parent width divided by one of these ratios: rows with a dotd image use
	 * the first, others the second. A width of 1000 px gives heights of 690 and 345.
	 */
	private static final double BIG_IMAGE_ASPECT_RATIO = 1.4479638009049773;
	private static final double ROW_ASPECT_RATIO = 2.8959276018099547;
	private static final NumberFormat NUMBER_FORMAT = NumberFormat
			.getInstance(Locale.US);

	/**
	 * rewards is the shown list and is replaced by each filter result or by setRewards.
	 * tempRewards stays the constructor's list and is the only source the filter reads.
	 */
	private List<Reward> rewards;
	private List<Reward> tempRewards;
	private Filter rewardFilter;

	private String TAG = "RewardsAdapter";

	private int layoutResourceId;
	private GoogleAnalyticsLifecycle googleAnalyticsLifecycle;
	private ImageFetchingLifecycle imageFetchingLifecycle;
	private boolean clickEnabled;
	private Activity activity;

	private TextView pointsTv;
	private TextView limitedTimeMsg;

	private RewardTier rewardTier = RewardTier.FEATURED;

	public enum RewardTier {
		FEATURED, ZERO_TO_TEN_THOUSAND, TEN_THOUSAND_AND_ONE_TO_TWENTY_THOUSAND, ITS_OVER_TWENTY_THOUSAND
	}

	public RewardsAdapter(Activity activity,
			GoogleAnalyticsLifecycle googleAnalyticsLifecycle,
			ImageFetchingLifecycle imageFetchingLifecycle,
			int layoutResourceId, List<Reward> rewards) {
		super(activity, layoutResourceId, rewards);
		this.activity = activity;
		this.googleAnalyticsLifecycle = googleAnalyticsLifecycle;
		this.imageFetchingLifecycle = imageFetchingLifecycle;
		this.layoutResourceId = layoutResourceId;
		this.rewards = rewards;
		this.tempRewards = rewards;
		clickEnabled = true;
	}

	@Override
	public int getCount() {
		return rewards != null ? rewards.size() : 0;
	}

	@Override
	public Reward getItem(int position) {

		return rewards.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout rewardView;
        boolean dotdElement;

		Reward reward = getItem(position);
		int rewardPosition = reward.getPosition();
		// A row counts as dotd when its dotd image URL is not blank. That choice sets the image
		// aspect ratio, shows the limited-time message and picks the dotd image over the listing
		// image.
		dotdElement = StringUtils.isNotBlank(reward.getDotdImageURL());
		if (convertView == null) {
			rewardView = new FrameLayout(this.getContext());
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(layoutResourceId, rewardView, true);
			ImageView rewardImage = (ImageView) rewardView.findViewById(R.id.reward_image);
			FrameLayout.LayoutParams layoutParams = getLayoutParams(parent,
					dotdElement);
			rewardImage.setLayoutParams(layoutParams);
		} else {
			rewardView = (FrameLayout) convertView;
			ImageView rewardImage = (ImageView) rewardView.findViewById(R.id.reward_image);
			// Layout params are reset on recycled views too, because a recycled view may come from
			// a row of the other kind.
			FrameLayout.LayoutParams layoutParams = getLayoutParams(parent,
					dotdElement);
			rewardImage.setLayoutParams(layoutParams);
		}
		// The view id is set to the reward's own position value, not the list index.
		rewardView.setId(rewardPosition);
		pointsTv = (TextView) rewardView.findViewById(R.id.points);
		pointsTv.setText(NUMBER_FORMAT.format(reward.getPoints()) + " pts");

		limitedTimeMsg = (TextView) rewardView.findViewById(R.id.limited_msg);

		String imageURL;
		if (dotdElement) {
			limitedTimeMsg.setText(reward.getDealLimitMsg());
			limitedTimeMsg.setVisibility(View.VISIBLE);
		} else {
			limitedTimeMsg.setVisibility(View.GONE);
		}
		if (StringUtils.isNotBlank(reward.getDotdImageURL())) {
			imageURL = reward.getDotdImageURL();
		} else {
			imageURL = reward.getListingImageURL();
		}
		rewardView.setTag(reward);
		rewardView.setOnClickListener(this);
		setBitmap(rewardView, imageURL, position);
		return rewardView;
	}

	private FrameLayout.LayoutParams getLayoutParams(ViewGroup parent,
			boolean isDOTD) {
		double aspectRatio = isDOTD ? BIG_IMAGE_ASPECT_RATIO : ROW_ASPECT_RATIO;
		int imageWidth = 0, imageHeight = 0;

		// If the parent has not been laid out yet its width is 0, giving a 0 by 0 image.
		imageWidth = parent.getWidth();
		imageHeight = (int) (imageWidth / aspectRatio);
		return new FrameLayout.LayoutParams(imageWidth, imageHeight);
	}

	private void setBitmap(FrameLayout frameLayout, String imageURL,
			int position) {

		ImageView rewardImage = (ImageView) frameLayout
				.findViewById(R.id.reward_image);
		imageFetchingLifecycle.loadImage(rewardImage, imageURL);
	}

	public void onResume() {
		clickEnabled = true;
	}

	@Override
	public void onClick(View view) {
		// The first click disables further clicks, so repeated taps do not start several detail
		// screens; clicks stay disabled until onResume is called.
		if (!clickEnabled) {
			return;
		}
		clickEnabled = false;
		Reward reward = (Reward) view.getTag();
        Map<String, String> analyticsDetails = new HashMap<String, String>();
        analyticsDetails.put("name", reward.getTitle());
        analyticsDetails.put("points", Integer.toString(reward.getPoints()));
        googleAnalyticsLifecycle.logEvent("Rewards", "RewardsDetail.Page", "ScreenView", analyticsDetails);

		Intent intent = new Intent(
				activity.getApplicationContext(),
				RewardDetailActivity.class);
		// Selected fields go in as separate extras, and the whole Reward is passed as well.
		intent.putExtra("title", reward.getTitle());
		intent.putExtra("description", reward.getDescription());
		intent.putExtra("detailImageURL", reward.getDetailImageURL());
		intent.putExtra("points", reward.getPoints());
		intent.putExtra("guid", reward.getGuid());
		intent.putExtra("reward", reward);

		activity.startActivity(intent);
	}

	public List<Reward> getRewards() {
		return rewards;
	}

	/**
	 * Replaces only the shown list; tempRewards, and so every later filter result, still comes
	 * from the constructor's list.
	 */
	public void setRewards(List<Reward> rewards) {
		this.rewards = rewards;
	}

	@Override
	public Filter getFilter() {
		if (rewardFilter == null)
			rewardFilter = new RewardFilter();

		return rewardFilter;
	}

	public RewardTier getRewardTier() {
		return rewardTier;
	}

	public void setRewardTier(RewardTier rewardTier) {
		this.rewardTier = rewardTier;
	}

	private class RewardFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence query) {
			FilterResults result = new Filter.FilterResults();
			List<Reward> matchedList = new ArrayList<Reward>();
            int minimumPoints = 0;
            int maximumPoints = Integer.MAX_VALUE;
            switch (getRewardTier()) {
			case FEATURED:
				result.values = tempRewards;
				result.count = tempRewards.size();
				return result;
			case ZERO_TO_TEN_THOUSAND:
				minimumPoints = 0;
				maximumPoints = 10000;
				break;
			case TEN_THOUSAND_AND_ONE_TO_TWENTY_THOUSAND:
				minimumPoints = 10001;
				maximumPoints = 20000;
				break;
			case ITS_OVER_TWENTY_THOUSAND:
				minimumPoints = 20001;
				maximumPoints = Integer.MAX_VALUE;
				break;
			}

			for (Reward tempReward : tempRewards) {
				int point = tempReward.getPoints();
				if ((point >= minimumPoints) && (point <= maximumPoints)) {
					matchedList.add(tempReward);
				}
			}
            result.values = matchedList;
            result.count = matchedList.size();

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Android calls this on the UI thread, where the shown list is swapped for the result
			// and the ListView is refreshed.
			rewards = (List<Reward>) results.values;
			notifyDataSetChanged();
		}
	}
}
