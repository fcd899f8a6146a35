/*
 * Gson-mapped response holding the "games" array; getGames returns the parsed list as is, or null
 * if the key was absent.
 */
package com.cydalor.viggle.model.perk.game;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class Games extends Data {

    private static final long serialVersionUID = 4150705516229289335L;

    @SerializedName("games")
    private List<Game> mGames;

    public List<Game> getGames() {
        return mGames;
    }
}
