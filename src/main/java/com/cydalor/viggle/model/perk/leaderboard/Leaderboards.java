/*
 * Gson-mapped response holding the "leaderboards" array, which getLeaderboards returns in JSON
 * order, or null when the key is absent.
 */
package com.cydalor.viggle.model.perk.leaderboard;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class Leaderboards extends Data {

    private static final long serialVersionUID = 95911898746960164L;

    @SerializedName("leaderboards")
    private List<Leaderboard> mLeaderboards;

    public List<Leaderboard> getLeaderboards() {
        return mLeaderboards;
    }
}
