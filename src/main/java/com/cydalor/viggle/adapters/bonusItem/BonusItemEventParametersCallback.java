/*
 * Base class for the bonus list's tracking callbacks. Given a tapped view, it reads the tag map
 * set by BonusItemViewUtil and returns string parameters for the event. Every result holds the
 * list position. Ad items add the ad engagement id and an ad card referrer, and show items add
 * whichever episode, show, title and network fields are present plus a shows card referrer. The
 * tag map and bonus item are kept in fields so that subclasses can add their own entries after
 * calling this method.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

abstract class BonusItemEventParametersCallback implements TrackingUtils.EventParametersCallback<View> {

    private static final String LOG_TAG = "BonusItemEventParametersCallback";

    /**
     * Overwritten on every call, so it always reflects the most recent view; subclasses read it
     * right after the super call.
     */
    Map<String, Object> mTagData = null;

    BonusItem mBonusItem = null;

    @Override
    public Map<String, String> getAdditionalEventParameters(View eventView) {
        mTagData = BonusItemViewUtil.getTagData(eventView);
        if (mTagData == null) {
            ViggleLog.logError(LOG_TAG, "Data is not associated with bonus item view, that's why ignoring the click on the view.");
            return null;
        }
        Map<String, String> eventParameters = new HashMap<String, String>();
        // BonusItemViewUtil stores the position as an Integer, and it is turned into its decimal
        // string here.
        eventParameters.put("list_position", mTagData.get("bonus_item_position").toString());
        // Item-specific entries come after the position, so a tag without an item still yields a
        // map holding only the position.
        addBonusItemEventParameters(eventParameters);
        return eventParameters;
    }

    private void addBonusItemEventParameters(Map<String, String> eventParameters) {
        mBonusItem = (BonusItem) mTagData.get("bonus_item_data");
        if (mBonusItem == null) {
            ViggleLog.logError(LOG_TAG, "Bonus item is not available for the tracked view");
            return;
        }
        // Item types other than AD and SHOW add nothing more.
        switch (mBonusItem.getItemType()) {
            case AD:
                addAdItemEventParameters(eventParameters);
                break;
            case SHOW:
                addShowItemEventParameters(eventParameters);
                break;
        }
    }

    private void addAdItemEventParameters(Map<String, String> eventParameters) {
        AdModel adModel = mBonusItem.getAd();
        if (adModel == null) {
            ViggleLog.logError(LOG_TAG, "Details of ad are not available for ad item.");
            return;
        }
        eventParameters.put("ad_id", Integer.toString(adModel.getAdEngagementId()));
        eventParameters.put("referrer", "ad_card");
    }

    private void addShowItemEventParameters(Map<String, String> eventParameters) {
        // Items without an episode id are skipped entirely, so no title, network or referrer is
        // reported for them.
        if (TextUtils.isEmpty(mBonusItem.getEpisodeId())) {
            ViggleLog.logError(LOG_TAG, "Bonus show item details is not available that's why cannot track show details for the bonus item");
            return;
        }
        String showTMSId = mBonusItem.getEpisodeId();
        // Each show field is added only when non-empty, so a missing key means missing data rather
        // than a blank value.
        if (!TextUtils.isEmpty(showTMSId)) {
            eventParameters.put("show_tms_id", showTMSId);
        }
        String showConnectorId = mBonusItem.getShowId();
        if (!TextUtils.isEmpty(showConnectorId)) {
            eventParameters.put("show_connector_id", showConnectorId);
        }
        String showTitle = mBonusItem.getShowTitle();
        if (!TextUtils.isEmpty(showTitle)) {
            eventParameters.put("show_title", showTitle);
        }
        // The network name comes from the next broadcast, if there is one; a null broadcast or
        // null network leaves the key out.
        Network networkDetails = (mBonusItem.getNextBroadcast() != null) ? mBonusItem.getNextBroadcast().getNetworkDetails() : null;
        String networkName = (networkDetails != null) ? networkDetails.getChannelName() : null;
        if (!TextUtils.isEmpty(networkName)) {
            eventParameters.put("show_network", networkName);
        }
        // The referrer is set even when some optional show fields were missing.
        eventParameters.put("referrer", "bonus_shows_card");
    }
}
