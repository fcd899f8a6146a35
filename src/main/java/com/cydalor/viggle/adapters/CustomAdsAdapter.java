/*
 * Backs a ListView of custom ad entries; each row shows a readable placement name, a readable
 * engagement type and a remove button. The adapter keeps the very list passed to setCustomAds, so
 * getCustomAds, addCustomAd and a remove click all act on that one caller-owned list, and both
 * changes call notifyDataSetChanged. mCustomAds starts null, so setCustomAds has to run before
 * addCustomAd or any row click. getView turns each ad's enums into labels through getPlacement and
 * getAdType.
 */
package com.cydalor.viggle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdType;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.model.CustomAdSettings;
import com.cydalor.viggle.model.CustomAdSettings.CustomAd;
import com.cydalor.viggle.util.ViggleLog;

import java.util.ArrayList;

public class CustomAdsAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String LOG_TAG = "CustomAdsAdapter";
    /**
     * Null means no list has been set: getCount and getItem then report an empty adapter, while
     * addCustomAd and onClick use the list directly.
     */
    private ArrayList<CustomAd> mCustomAds = null;

    /**
     * Adds given custome ad to the list of ads.
     *
     * @param customAd Ad of type {@link CustomAd}.
     */
    public void addCustomAd(CustomAd customAd) {
        // Appends to the end of the shared list and then refreshes the rows.
        mCustomAds.add(customAd);
        notifyDataSetChanged();
    }

    /**
     * @return List of all the custom ads.
     */
    public ArrayList<CustomAd> getCustomAds() {
        return mCustomAds;
    }

    /**
     * Set the list of custom ads to the adapter.
     *
     * @param customAds of type {@link CustomAd}
     */
    public void setCustomAds(ArrayList<CustomAd> customAds) {
        // Only the reference is stored, so later edits made through this adapter show up in the
        // caller's list.
        mCustomAds = customAds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCustomAds != null ? mCustomAds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCustomAds != null ? mCustomAds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes when an earlier ad is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView adUnitView;
        TextView engagementView;
        Button removeAdButton;

        // Row views are inflated once and their child views cached in a ViewHolder tag; the remove
        // listener is attached only at inflation because reused rows keep it.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.view_custom_ad, parent, false);

            adUnitView = (TextView) convertView.findViewById(R.id.placement);
            engagementView = (TextView) convertView.findViewById(R.id.engagementType);
            removeAdButton = (Button) convertView.findViewById(R.id.removeButton);
            removeAdButton.setOnClickListener(this);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.adUnitView = adUnitView;
            viewHolder.engagementTypeView = engagementView;
            viewHolder.removeAdButton = removeAdButton;

            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                ViggleLog.logError(LOG_TAG, "Tag is never set on custom view holder.");
            }

            adUnitView = viewHolder.adUnitView;
            engagementView = viewHolder.engagementTypeView;
            removeAdButton = viewHolder.removeAdButton;
        }

        CustomAdSettings.CustomAd customAd = mCustomAds.get(position);
        if (customAd == null) {
            ViggleLog.logError(LOG_TAG, "Custom Ad is not set for the position.");
        }

        adUnitView.setText(getPlacement(customAd.getAdUnit()));
        // Both sub-types are passed, but getAdType reads only the one that matches the outer type.
        engagementView.setText(getAdType(customAd.getAdType(),
                customAd.getTPANType(), customAd.getVAPPType()));
        // The position tag is rewritten on every bind because a recycled row can show a different
        // index, and onClick needs it to know which ad to remove.
        removeAdButton.setTag(position);

        return convertView;
    }

    // On click listener

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
        // intValue() selects ArrayList.remove(int), which removes by index; passing the Integer
        // itself would call remove(Object) and look for an equal element instead. Example: with
        // three ads, tapping row 1 removes index 1, and the refresh rebinds the old row 2 as row 1
        // with a new tag.
        mCustomAds.remove(position.intValue());
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView adUnitView = null;
        TextView engagementTypeView = null;
        Button removeAdButton = null;
    }

    /**
     * Maps the engagement type to a label, with TPAN and VAPP refined by their sub-type; for
     * example VAPP with HTML gives "VAPP - HTML", and the sub-type argument that does not apply is
     * ignored. Any unmatched type or sub-type is logged and leaves the result null.
     */
    private String getAdType(AdType type,
                             AdType.TPANType tpanType, AdType.VAPPType vappType) {
        String adType = null;
        switch (type) {
            case TPAN:
                 switch (tpanType) {
                     case APPSAHOLIC:
                         adType = "TPAN - Commercial Break";
                         break;
                     case FYBER:
                         adType = "TPAN - Fyber Rewarded Video";
                         break;
                     case FYBER_INT:
                         adType = "TPAN - Fyber Interstitial";
                         break;
                     case FYBER_BANNER:
                         adType = "TPAN - Fyber Banner";
                         break;
                     default:
                         ViggleLog.e(LOG_TAG, "TPAN - Not supported");
                 }
                 break;
            case VIDEO:
                adType = "Video";
                break;
            case VAPP:
                switch (vappType) {
                    case HTML:
                        adType = "VAPP - HTML";
                        break;
                    case VIDEO:
                        adType = "VAPP - Video";
                        break;
                    default:
                        ViggleLog.e(LOG_TAG, "VAPP - Not supported");
                }
                break;
            case HTML:
                adType = "HTML";
                break;
            case VAST:
                adType = "Vast";
                break;
            case NIELSEN:
                adType = "Nielsen";
                break;
            case CPI:
                adType = "CPI";
                break;
            default:
                ViggleLog.e(LOG_TAG, "Non supported engagement type");
        }

        return adType;
    }

    /**
     * Maps an ad unit to its display label; a unit without a case returns "Invalid Ad unit" and
     * nothing is logged.
     */
    private String getPlacement(AdUnit adUnit) {
        String slot = "Invalid Ad unit";
        switch (adUnit) {
            case SHOW_PAGE_CUSTOM_LINK_PRE_ROLL:
                slot = "Show page - custom link pre roll";
                break;
            case SHOW_PAGE_PROGRESS_BAR:
                slot = "Show page - progress bar";
                break;
            case SHOW_PAGE_SLIDER:
                slot = "Show page - slider Ad";
                break;
            case VIGGLE_LIVE_PREROLL:
                slot = "VAPP - Viggle LIVE preroll";
                break;
            case VIGGLE_LIVE:
                slot = "VAPP - Viggle LIVE slider";
                break;
            case VIGGLE_FOOTBALL_SLIDER:
                slot = "VAPP - Viggle Football slider";
                break;
            case VIGGLE_FOOTBALL_INTERSTITIAL:
                slot = "VAPP - Viggle Football interstitial";
                break;
            case MY_GUY_PLAY_FEED_SLIDER:
                slot = "VAPP - MyGuy Play feed slider";
                break;
            case MY_GUY_SCORING_INTERSTITIAL:
                slot = "VAPP - MyGuy scoring interstitial";
                break;
            case MY_GUY_TIMEOUT_PREROLL:
                slot = "VAPP - MyGuy timeout preroll";
                break;
            case MY_GUY_EOQ_PREROLL:
                slot = "VAPP - MyGuy end of quarter preroll";
                break;
            case REALITY_GAME_SLIDER:
                slot = "VAPP - Reality game slider";
                break;
            case REALITY_GAME_INTERSTITIAL:
                slot = "VAPP - Reality game interstitial";
                break;
            case REALITY_GAME_PREROLL:
                slot = "VAPP - Reality game preroll";
                break;
            case TV_MATCH_PREROLL:
                slot = "TV check-in preroll";
                break;
            case TV_MATCH_STATIC:
                slot = "TV check-in static";
                break;
            case CAROUSEL_SLOT_1:
                slot = "Carousel banner Ad - Slot 1";
                break;
            case CAROUSEL_SLOT_2:
                slot = "Carousel banner Ad - Slot 2";
                break;
            case CAROUSEL_SLOT_3:
                slot = "Carousel banner Ad - Slot 3";
                break;
            case CAROUSEL_SLOT_4:
                slot = "Carousel banner Ad - Slot 4";
                break;
            case GAME_TILE_PRE_ROLL:
                slot = "Games center pre roll";
                break;
            case LEADERBOARD_HUB_PRE_ROLL:
                slot = "Leaderboard hub pre roll";
                break;
            case LEADERBOARD_SLIDER:
                slot = "Leaderboard page slider";
                break;
            case OFFER_WALL_REWARDED_VIDEO:
                slot ="Offer wall watch video";
                break;
        }

        return slot;
    }

}
