/*
 * Top-level Gson response that holds the list of bonus entries under "bonus_shows".
 */
package com.cydalor.viggle.model.perk.bonus;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class BonusItems extends Data {

    private static final long serialVersionUID = 5589392812929411967L;
    @SerializedName("bonus_shows")
    private List<BonusItem> mBonusItems;

    /**
     * Returns the parsed list itself, which is null when the key is absent.
     */
    public List<BonusItem> getBonusItems() {
        return mBonusItems;
    }
}
