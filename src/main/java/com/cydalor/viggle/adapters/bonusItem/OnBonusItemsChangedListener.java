/*
 * Callback that BonusItemsAdapter.setBonusItems invokes each time a new item list is set.
 */
package com.cydalor.viggle.adapters.bonusItem;

interface OnBonusItemsChangedListener {

    void onBonusItemsChanged();
}
