/*
 * Feeds a RecyclerView with bonus items, each either a featured show card or an ad card. The item
 * type's enum ordinal serves as the view type, so onCreateViewHolder can inflate the matching
 * layout. onBindViewHolder fills the card, stores the item as tag data on it and sets its margins.
 * The adapter itself is the click listener for every card: it reads that tag back and either opens
 * the show page or hands the ad to the Callback. The callback and change listeners are held
 * through weak references, and onDestroy drops them along with the item list.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.adapters.FragmentRecyclerViewAdapter;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleCardView;
import com.jalsafen.util.reference.PerkWeakReference;
import com.jalsafen.util.reference.PerkWeakReferenceList;

import java.util.List;
import java.util.Map;

public class BonusItemsAdapter extends FragmentRecyclerViewAdapter<ViewHolder>
        implements View.OnClickListener {

    private static final String TAG = BonusItemsAdapter.class.getSimpleName();

    /**
     * Backing list, null until setBonusItems is called and again after onDestroy; while null the
     * adapter reports zero items and binds nothing.
     */
    private List<BonusItem> mBonusItems = null;

    /**
     * Held weakly so the adapter does not keep the ad-playing host alive; once it has been
     * collected, playAd logs an error and gives up.
     */
    private PerkWeakReference<Callback> mCallbackRef = null;
    private PerkWeakReferenceList<OnBonusItemsChangedListener> mOnBonusItemChangedListenersRef = null;

    public interface Callback {
        void playAd(AdUnit adUnit, AdModel ad);
    }

    public BonusItemsAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Registered listeners are notified from setBonusItems; the weak list is created on the first
     * registration.
     */
    void addOnBonusItemsChangedListener(OnBonusItemsChangedListener listener) {
        if (mOnBonusItemChangedListenersRef == null) {
            mOnBonusItemChangedListenersRef = new PerkWeakReferenceList<>();
        }

        mOnBonusItemChangedListenersRef.addReference(listener);
    }

    public void onDestroy() {
        if (mCallbackRef != null) {
            mCallbackRef.clear();
            mCallbackRef = null;
        }

        if (mBonusItems != null) {
            mBonusItems = null;
        }

        if (mOnBonusItemChangedListenersRef != null) {
            mOnBonusItemChangedListenersRef.clear();
            mOnBonusItemChangedListenersRef = null;
        }
    }

    /**
     * Rebinds only SHOW items in the inclusive range, e.g. 2 and 4 re-notify positions 2, 3 and 4
     * where those are shows, while ad cards stay untouched; the caller must pass positions within
     * the current list.
     */
    public void refreshCurrentView(int firstVisibleItem, int lastVisibleItem) {
        if (mBonusItems == null || mBonusItems.isEmpty()) {
            return;
        }

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            BonusItem bonusItem = mBonusItems.get(i);
            if (bonusItem.getItemType() == BonusItem.Type.SHOW) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Any previous reference is cleared first, so passing null leaves the adapter with no callback
     * at all.
     */
    public void setCallback(Callback callback) {
        if (mCallbackRef != null) {
            mCallbackRef.clear();
            mCallbackRef = null;
        }

        if (callback != null) {
            mCallbackRef = new PerkWeakReference<>(callback);
        }
    }

    /**
     * Listeners are told before notifyDataSetChanged, and the list is kept by reference, so later
     * changes to the caller's list show up here too.
     */
    public void setBonusItems(List<BonusItem> bonusItems) {
        mBonusItems = bonusItems;

        if (mOnBonusItemChangedListenersRef != null) {
            for (OnBonusItemsChangedListener listener : mOnBonusItemChangedListenersRef) {
                if (listener != null) {
                    listener.onBonusItemsChanged();
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mBonusItems != null ? mBonusItems.size() : 0;
    }

    /**
     * The ordinal doubles as the view type, and onCreateViewHolder maps it back through
     * Type.values(), so both sides stay in step if the enum is reordered.
     */
    @Override
    public int getItemViewType(int position) {
        if (mBonusItems == null || mBonusItems.isEmpty()) {
            return super.getItemViewType(position);
        }

        BonusItem bonusItem = mBonusItems.get(position);
        return bonusItem.getItemType().ordinal();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (mBonusItems == null || mBonusItems.isEmpty()) {
            return;
        }

        BonusItem bonusItem = mBonusItems.get(position);

        ViggleCardView cardView = viewHolder.cardView;
        // Forced visible on every bind; updateCardViewMargin reads this visibility below to pick
        // the sign of the margins.
        cardView.setVisibility(View.VISIBLE);

        switch (bonusItem.getItemType()) {

            case SHOW:
                viewHolder.showViewHolder.populateFeaturedShowItem(bonusItem, position);
                break;

            case AD:
                AdModel ad = bonusItem.getAd();
                viewHolder.adViewHolder.populateAdItem(cardView, ad);
                break;
        }

        // Stores the item and position on the card so onClick can later recover which item was
        // tapped.
        BonusItemViewUtil.appendTagData(cardView, bonusItem, position);

        updateCardViewMargin(cardView, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // viewType must be an ordinal produced by getItemViewType; a type without a layout case
        // logs an error and returns null.
        BonusItem.Type type = BonusItem.Type.values()[viewType];
        ViggleCardView cardView;

        switch (type) {

            case SHOW:
                cardView = (ViggleCardView) LayoutInflater.from(context)
                        .inflate(R.layout.item_show_featured, viewGroup, false);
                break;

            case AD:
                cardView = (ViggleCardView) LayoutInflater.from(context)
                        .inflate(R.layout.item_ad, viewGroup, false);
                break;

            default:
                ViggleLog.logError(TAG, "Item type is not supported");
                return null;
        }

        ViewHolder viewHolder = new ViewHolder(getFragment(), cardView, this, type);
        // One adapter-level listener serves all cards and tells them apart by their tag data, not
        // by the holder.
        viewHolder.cardView.setOnClickListener(this);
        viewHolder.cardView.setAdditionEventParametersCallback(new CardViewEventParametersCallback());

        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Reads back the map stored by appendTagData during binding; a card that was never bound
        // has none.
        Map<String, Object> data = BonusItemViewUtil.getTagData(v);

        if (data == null) {
            ViggleLog.logError(TAG,
                    "Their is no data set on the card that's why its is not clickable.");
            return;
        }

        Context context = v.getContext();
        BonusItem bonusItem = (BonusItem) data.get("bonus_item_data");

        switch (bonusItem.getItemType()) {

            case SHOW:
                openShowPage(context, bonusItem);
                break;

            case AD:
                playAd(bonusItem);
                break;
        }
    }

    private void openShowPage(Context context, BonusItem bonusItem) {
        // Prefers the episode id over the show id; if both are empty, the method logs an error and
        // opens nothing.
        String programId = bonusItem.getEpisodeId() != null ?
                bonusItem.getEpisodeId() : bonusItem.getShowId();
        String programName = bonusItem.getShowTitle();

        if (TextUtils.isEmpty(programId)) {
            ViggleLog.e(TAG, "We do not have a valid program id for the bonus item card. That's " +
                    "why cannot open the show page.");
            return;
        }

        Intent intent = new Intent(context, ShowPageActivity.class);
        // CLEAR_TOP closes activities above an existing ShowPageActivity in the task instead of
        // stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("programId", programId);
        intent.putExtra("programTitle", programName);
        intent.putExtra("referer", AnalyticsManager.Referrer.BONUS_SHOWS);
        context.startActivity(intent);
    }

    /**
     * Forwards the ad unit and ad to the weakly held Callback. A missing ad unit is logged, a
     * missing ad is ignored silently, and a collected callback is logged.
     */
    private void playAd(BonusItem bonusItem) {
        if (mBonusItems == null || mBonusItems.isEmpty()) {
            return;
        }

        AdUnit adUnit = bonusItem.getAdUnit();

        if (adUnit == null) {
            ViggleLog.logError(TAG, "Ad unit is not available for the bonus item");
            return;
        }

        AdModel ad = bonusItem.getAd();

        if (ad == null) {
            return;
        }

        Callback callback =
                mCallbackRef != null ? mCallbackRef.get() : null;

        if (callback != null) {
            callback.playAd(adUnit, ad);
        } else {
            ViggleLog.logError(TAG, "Callback is not valid any more that's why cannot play Ad");
        }
    }

    /**
     * Outer edges get 16dp and inner edges 8dp, so neighbouring cards sit 16dp apart (8 + 8). For
     * example, in a 3-item list position 0 gets top 16 and bottom 8, position 1 gets 8 and 8, and
     * position 2 gets 8 and 16. A GONE card gets -16 and -8 instead.
     */
    private void updateCardViewMargin(View cardView, int position) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

        Context c = cardView.getContext();

        int visibility = cardView.getVisibility();

        // Hidden cards get negative margins so the surrounding gaps collapse.
        int sign = visibility == View.GONE ? -1 : 1;

        if (position == 0) {
            marginLayoutParams.topMargin = GeneralUtils.convertDpToPixels(c, 16 * sign);
        } else {
            marginLayoutParams.topMargin = GeneralUtils.convertDpToPixels(c, 8 * sign);
        }

        // A single-item list matches both outer cases and gets 16dp at the top and bottom.
        if (position == mBonusItems.size() - 1) {
            marginLayoutParams.bottomMargin = GeneralUtils.convertDpToPixels(c, 16 * sign);
        } else {
            marginLayoutParams.bottomMargin = GeneralUtils.convertDpToPixels(c, 8 * sign);
        }
    }
}
