/*
 * Feeds the horizontal bonus show row with one card per bonus item plus a trailing see-more card.
 * For example, 4 items give 5 positions, and position 4 is the see-more card. onCreateViewHolder
 * picks the layout from the view type, and ViewHolder wraps the card in the matching holder.
 * onBindViewHolder fills the show cards and sets margins on every position.
 */
package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.FragmentRecyclerViewAdapter;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.util.GeneralUtils;
import com.jalsafen.util.PerkLogger;

import java.util.List;

class BonusShowsAdapter extends FragmentRecyclerViewAdapter<BonusShowsAdapter.ViewHolder> {
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" +
            BonusShowsAdapter.class.getSimpleName();

    /**
     * The view types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_BONUS_SHOW = 0;
    private static final int ITEM_TYPE_SEE_MORE_CARD = 1;

    /**
     * Null until the first update, and getItemCount reports 0 while it is null.
     */
    private List<BonusItem> mBonusItems = null;

    BonusShowsAdapter(Fragment fragment) {
        super(fragment);
    }

    void updateBonusItems(@NonNull List<BonusItem> bonusItems) {
        // The caller's list is kept as is, and the whole row is redrawn.
        mBonusItems = bonusItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Last item will be a card view with see more text.
        return mBonusItems != null ? mBonusItems.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mBonusItems == null) {
            return super.getItemViewType(position);
        }

        // The position just past the last item is the see-more card.
        if (position == mBonusItems.size()) {
            return ITEM_TYPE_SEE_MORE_CARD;
        }

        return ITEM_TYPE_BONUS_SHOW;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With an empty list, only the see-more card exists, and it is left unbound here.
        if (mBonusItems != null && !mBonusItems.isEmpty()) {
            if (position < mBonusItems.size()) {
                BonusItem bonusItem = mBonusItems.get(position);
                holder.bonusShowViewHolder.populateBonusShowItem(bonusItem, position);
            }

            // Runs for the see-more card too, so its margins are set along with the show cards.
            updateCardViewMargin(holder.itemView, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        Context context = viewGroup.getContext();
        boolean isSeeMoreCard = false;
        final View cardView;
        switch (itemType) {
            case ITEM_TYPE_BONUS_SHOW:
                cardView = LayoutInflater.from(context).inflate(R.layout.viggle_bonus_show_card_view,
                        viewGroup, false);
                break;

            case ITEM_TYPE_SEE_MORE_CARD:
                cardView = LayoutInflater.from(context)
                        .inflate(R.layout.viggle_bonus_shows_see_more_card_view, viewGroup, false);
                isSeeMoreCard = true;
                break;

            default:
                PerkLogger.log(LOG_TAG, "Item type is not supported");
                // Returns null for any type other than the two constants.
                return null;
        }

        return new ViewHolder(getFragment(), cardView, isSeeMoreCard);
    }

    private void updateCardViewMargin(@NonNull final View bonusShowCard, final int position) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) bonusShowCard.getLayoutParams();
        Context context = bonusShowCard.getContext();
        // A hidden card gets negative margins, and a visible card gets positive ones. For example,
        // the first card gets a 16dp left margin and later cards get 8dp; a hidden first card gets
        // -16dp.
        int sign = bonusShowCard.getVisibility() == View.GONE ? -1 : 1;
        if (position == 0) {
            params.leftMargin = GeneralUtils.convertDpToPixels(context, sign * 16);
        } else {
            params.leftMargin = GeneralUtils.convertDpToPixels(context, sign * 8);
        }

        // The see-more card sits at index size, so it gets the 16dp right margin that ends the
        // row.
        if (position == mBonusItems.size()) {
            params.rightMargin = GeneralUtils.convertDpToPixels(context, sign * 16);
        } else {
            params.rightMargin = GeneralUtils.convertDpToPixels(context, sign * 8);
        }
    }

    /**
     * Holds the show-card helper. For the see-more card, that field stays null and is never read,
     * because onBindViewHolder only uses it for positions below size.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final BonusShowViewHolder bonusShowViewHolder;

        ViewHolder(Fragment fragment, @NonNull View view, boolean isSeeMoreCard) {
            super(view);
            if (isSeeMoreCard) {
                bonusShowViewHolder = null;
                // The see-more helper is not stored. It is kept reachable as the view's click
                // listener.
                new BonusShowSeeMoreCardViewHolder(view);
            } else {
                bonusShowViewHolder = new BonusShowViewHolder(fragment, view);
            }
        }
    }
}
