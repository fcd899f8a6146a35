/*
 * Holds the bonus-show items for the home screen as a trimmed copy of the given list, with ad
 * items removed and at most five left.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.bonus.BonusItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BonusShowsHomeScreenItem implements HomeScreenItem {

    public final List<BonusItem> bonusItems;

    BonusShowsHomeScreenItem(List<BonusItem> bonusItems) {
        //noinspection unchecked
        this.bonusItems = (List<BonusItem>) ((ArrayList<BonusItem>) bonusItems).clone();
        trimListForSupportedObjects();
    }

    /**
     * Iterate over the list of bonus items, removes ad items and keeps at most five items.
     */
    private void trimListForSupportedObjects() {
        if  (bonusItems == null || bonusItems.isEmpty()) {
            return;
        }

        int size = 0;
        Iterator<BonusItem> itemIterator = bonusItems.iterator();
        while (itemIterator.hasNext()) {
            BonusItem bonusItem = itemIterator.next();
            // Only kept items are counted; for example [AD, a, b, AD, c, d, e, f] keeps a to e,
            // and f is dropped.
            if (bonusItem.getItemType() == BonusItem.Type.AD || size >= 5) {
                itemIterator.remove();
                continue;
            }

            size++;
        }
    }
}
