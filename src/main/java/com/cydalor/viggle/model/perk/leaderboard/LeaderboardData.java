/*
 * Gson-mapped response wrapping a single "leaderboard" object; getLeaderboard returns it directly,
 * or null when the key is absent.
 */
package com.cydalor.viggle.model.perk.leaderboard;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class LeaderboardData extends Data {

    private static final long serialVersionUID = 604555073898644798L;

    @SerializedName("leaderboard")
    private Leaderboard mLeaderboard;

    public Leaderboard getLeaderboard() {
        return mLeaderboard;
    }
}
