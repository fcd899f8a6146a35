package com.cydalor.viggle.adapters.bonusItem;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.view.ViggleCardView;

/**
 * A view holder for a bonus item. This view holder makes the determination upon creation
 * what additional view holder should be handling this item.
 */
class ViewHolder extends RecyclerView.ViewHolder {
  ViggleCardView cardView = null;

  /**
   * Exactly one of these is set, depending on the item type; the other stays null.
   */
  ShowViewHolder showViewHolder = null;
  AdViewHolder adViewHolder = null;

  /**
   * Constructor.
   * @param parentFragment      The parent fragment containing this view holder.
   * @param cardView            The view of this view holder.
   * @param adapter             The adapter that will supply data to this view holder.
   * @param type                The type of bonus item this view holder will represent.
   */
  public ViewHolder(@Nullable Fragment parentFragment, @NonNull ViggleCardView cardView, @NonNull BonusItemsAdapter adapter, @NonNull BonusItem.Type type) {
    super(cardView);
    this.cardView = cardView;

    // A type other than SHOW or AD leaves both sub-holders null, and a null type throws, because
    // switching on a null enum fails.
    switch (type) {
      case SHOW:
        showViewHolder = new ShowViewHolder(parentFragment, cardView, adapter);
        break;

      case AD:
        adViewHolder = new AdViewHolder(parentFragment, cardView);
        break;
    }
  }
}
