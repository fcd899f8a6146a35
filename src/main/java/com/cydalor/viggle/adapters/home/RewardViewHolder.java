package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.model.perk.rewards.RewardCategory;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * The class creates a view holder class that is to be used to create a {@link RecyclerView.ViewHolder}
 * for a {@link RewardCategory} that is shown in cards.
 */
class RewardViewHolder implements View.OnClickListener, TrackingUtils.EventParametersCallback<View> {

    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + RewardViewHolder.class.getSimpleName();

    private final ViggleImageViewLayout rewardImage;
    private final PerkWeakReference<Fragment> mFragmentRef;

    /**
     * This is a constructor that assigns the inflated view to class member for displaying image reward
     * in the card. This also initialises the {@link PerkWeakReference} to fragment that created
     * this holder so that later images can be loaded for it.
     */
    RewardViewHolder(Fragment fragment, View inflatedView) {
        // A view that is not an image layout is hidden, and both fields stay null.
        if (!(inflatedView instanceof ViggleImageViewLayout)) {
            PerkLogger.logError(LOG_TAG, "Inflated view is not a reward view.");
            inflatedView.setVisibility(View.GONE);
            mFragmentRef = null;
            rewardImage = null;
        } else {
            inflatedView.setVisibility(View.VISIBLE);
            rewardImage = (ViggleImageViewLayout)inflatedView;
            rewardImage.setOnClickListener(this);
            // The image view calls back into getAdditionalEventParameters to add reward details to
            // its tracking events.
            rewardImage.setAdditionEventParametersCallback(this);

            if (fragment != null) {
                mFragmentRef = new PerkWeakReference<>(fragment);
            } else {
                mFragmentRef = null;
            }
        }
    }

    /**
     * Populates the reward card item.
     */
    void populateRewardItem(RewardCategory reward, int position) {
        // Images are tried in order: featured image, then reward image, then category image, and
        // the first non-empty one wins. If all three are empty, the image is reset below.
        String rewardImageUrl = reward.getFeaturedRewardImage();

        if (TextUtils.isEmpty(rewardImageUrl)) {
            rewardImageUrl = reward.getRewardImage();

            if (TextUtils.isEmpty(rewardImageUrl)) {
                rewardImageUrl = reward.getRewardCategoryImage();
            }
        }

        Fragment fragment = null;

        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }

        // Loading needs a fragment that is still available. Without one, or without any URL, the
        // image is reset instead.
        if (TextUtils.isEmpty(rewardImageUrl) || fragment == null) {
            rewardImage.resetImage();
        } else {
            rewardImage.setImageUrl(fragment, rewardImageUrl);
        }

        // Add tag so that we know what place on rewards page to open up
        // when the card is clicked.
        Map<String, Object> tagParameters = new HashMap<>();
        // onClick and getAdditionalEventParameters read these keys back, so a key renamed here
        // must be renamed there too. position is stored as a boxed Integer.
        tagParameters.put("reward_detail", reward);
        tagParameters.put("position", position);
        rewardImage.setTag(tagParameters);
    }

    //-------------------------------------------------------------------------------------------------
    // Public API(s).

    /**
     * The method will be called when reward is clicked. This will launch the reward detail page.
     * @param view View that was clicked
     */
    @Override
    public void onClick(View view){
        // Get parameters set to view.
        Map<String, Object> tagParameters = getTagParametersFromViewTag(view);

        // A view with no map tag was never populated, so the click does nothing.
        if (tagParameters == null) {
            return;
        }

        RewardCategory rewardDetail = (RewardCategory)tagParameters.get("reward_detail");

        if (rewardDetail == null) {
            return;
        }

        // Open reward details.
        Context context = view.getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(HomeActivityAction.OPEN_REWARDS_DETAILS.type);
        // Only the reward UUID is passed along, under "reward_uuid", together with the
        // OPEN_REWARDS_DETAILS action.
        intent.putExtra("reward_uuid", rewardDetail.getUUID());
        context.startActivity(intent);
    }

    /**
     * Returns the additional event parameters. The event parameters are:
     * 1. Reward ID - The ID of the reward
     * 2. Reward type
     * 3. Reward title
     * 4. Position of the card in the list
     *
     * @param view View that carries the reward tag
     */
    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        Map<String, Object> tagParameters = getTagParametersFromViewTag(view);

        if (tagParameters == null) {
            return null;
        }

        Map<String, String> additionalParameters = new HashMap<>();

        // Get the Reward Detail that is saved in the tag.
        RewardCategory rewardDetail = (RewardCategory)tagParameters.get("reward_detail");

        // Reward fields are added only when a reward is present, but list_position is added either
        // way. For example, a card bound at position 2 yields list_position "2".
        if (rewardDetail != null) {
            additionalParameters.put(
                    "reward_id",
                    rewardDetail.getUUID());

            additionalParameters.put(
                    "type",
                    rewardDetail.getRewardType());

            additionalParameters.put(
                    "list_item_name",
                    rewardDetail.getRewardTitle());
        }

        // Relies on populateRewardItem having stored "position" in the same map.
        additionalParameters.put(
                "list_position",
                tagParameters.get("position").toString());

        return additionalParameters;
    }

    //-------------------------------------------------------------------------------------------------
    // Helper Functions.

    private Map<String, Object> getTagParametersFromViewTag(View view) {
        Object tag = view.getTag();

        // The tag must be the parameter map set while populating the card.
        if (tag == null || !(tag instanceof Map)) {
            PerkLogger.logError(LOG_TAG, "Invalid tag is set on reward card");
            return null;
        }

        // This is an unchecked cast, and any Map passes the check above. The keys read later must
        // match the ones written in populateRewardItem.
        return (Map<String, Object>)tag;
    }
}
