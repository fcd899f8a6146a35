/*
 * Stores and reads the data map that bonus item views carry as their view tag. The map holds the
 * bonus item and its list position, plus the action type for action buttons. Click handling and
 * tracking code read it back. A map already on the view is reused and updated in place, so keys
 * from earlier binds stay unless they are overwritten.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.view.View;

import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;

import java.util.HashMap;
import java.util.Map;

class BonusItemViewUtil {

    private static final String LOG_TAG = "BonusItemViewUtil";

    /**
     * setTag is needed when a new map was created; for a reused map it sets the same object again.
     */
    static void appendTagData(View bonusItemView, BonusItem bonusItem, int position) {
        Map<String, Object> tagData = getBasicTagData(bonusItemView, bonusItem, position);
        bonusItemView.setTag(tagData);
    }

    static void appendActionButtonTagData(ViggleButton actionButton, BonusItem bonusItem, ShowActionType actionType, int position) {
        Map<String, Object> tagData = getBasicTagData(actionButton, bonusItem, position);
        tagData.put("action_type", actionType);
        actionButton.setTag(tagData);
    }

    static Map<String, Object> getTagData(View bonusItemView) {
        Object tag = bonusItemView.getTag();
        if (tag == null) {
            return null;
        }
        // A tag of any other type is logged and treated as no data.
        if (!(tag instanceof Map)) {
            ViggleLog.logError(LOG_TAG, "Data type associated with view is not valid");
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> tagData = (Map<String, Object>) tag;
        return tagData;
    }

    /**
     * Reuses the view's existing map when there is one, so this bind's item and position replace
     * those from a previous bind.
     */
    private static Map<String, Object> getBasicTagData(View bonusItemView, BonusItem bonusItem, int position) {
        Map<String, Object> tagData = getTagData(bonusItemView);
        if (tagData == null) {
            tagData = new HashMap<String, Object>();
        }
        tagData.put("bonus_item_data", bonusItem);
        tagData.put("bonus_item_position", position);
        return tagData;
    }
}
