package com.cydalor.viggle.request.perk.viggle;

import com.cydalor.viggle.model.perk.bonus.BonusItems;
import com.cydalor.viggle.model.perk.game.Games;
import com.cydalor.viggle.model.perk.leaderboard.LeaderboardData;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboards;
import com.cydalor.viggle.model.perk.points.Award;
import com.cydalor.viggle.model.perk.points.AwardAdPointsRequest;
import com.cydalor.viggle.model.perk.points.AwardProgressBarSegmentPointsRequest;
import com.cydalor.viggle.model.perk.points.ConvertPointsRequest;
import com.cydalor.viggle.model.perk.points.ConvertPointsResponse;
import com.cydalor.viggle.model.perk.points.TVCheckinPointsRequest;
import com.cydalor.viggle.model.perk.provider.TVProviders;
import com.cydalor.viggle.model.perk.show.FannedShowRequest;
import com.cydalor.viggle.model.perk.show.FannedShows;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.checkin.CheckedInShows;
import com.cydalor.viggle.model.perk.show.checkin.CommercialBreakDetails;
import com.cydalor.viggle.model.perk.show.checkin.TVCheckinRequest;
import com.cydalor.viggle.model.perk.show.search.SearchRequest;
import com.cydalor.viggle.model.perk.show.search.SearchResults;
import com.cydalor.viggle.model.perk.show.trending.TrendingShows;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.model.Data;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Viggle API for handling requests related to Viggle.
 */
interface ViggleAPI {

    /**
     * Get the user.
     */
    @GET("/v2/viggle/user/{access_token}")
    PerkRequest<PerkUser> getUser(@Path("access_token") final String accessToken);

    /** Update user with the fields in the given <code>fieldMap</code>. */
    @FormUrlEncoded
    @PUT("/v2/viggle/user/{access_token}")
    PerkRequest<PerkUser> updateUser(@Path("access_token") final String accessToken,
                                     @FieldMap final Map<String, String> fieldMap);

    /** Convert points. */
    @POST("/v2/viggle/convert-points")
    PerkRequest<ConvertPointsResponse> convertPoints(final @Body ConvertPointsRequest convertPointsRequest);

    /** Get Trending. */
    @GET("/v2/viggle/trending")
    PerkRequest<TrendingShows> getTrendingShows();

    /** Get Search Results. */
    @POST("/v2/viggle/program/search")
    PerkRequest<SearchResults> getSearchResults(final @Body SearchRequest searchRequest);

    /** Get Show Details. */
    @GET("/v2/viggle/tvs/programs/{program_id}")
    PerkRequest<Show> getShowDetails(@Path("program_id") final String showId,
                                     @Query("lineup_id") final String lineupId,
                                     @Query("access_token") final String accessToken);

    /** Get Show Leaderboards. */
    @GET("/v2/viggle/leaderboards")
    PerkRequest<Leaderboards> getLeaderboards();

    /** Get Show Leaderboard. */
    @GET("/v2/viggle/leaderboards/{leaderboard_id}")
    PerkRequest<LeaderboardData> getLeaderboard(@Path("leaderboard_id") final String leaderboardId,
                                                @Query("access_token") final String accessToken);

    /** Tv Providers by Zip request. */
    @GET("/v2/viggle/tvs/providers")
    PerkRequest<TVProviders> getTVProviders(@Query("zip_code") final String zipCode);

    /**
     * Add Fanned Show.
     */
    @POST("/v2/viggle/tvs/programs/favorites")
    PerkRequest<Data> favoriteShow(@Body final FannedShowRequest fannedShowRequest);

    /**
     * Delete Fanned Show.
     */
    @HTTP(method = "DELETE", path = "/v2/viggle/tvs/programs/favorites", hasBody = true)
    PerkRequest<Data> unfavoriteShow(@Body final FannedShowRequest fannedShowRequest);

    /**
     * Get Fanned Shows.
     */
    @GET("/v2/viggle/tvs/programs/favorites")
    PerkRequest<FannedShows> getFannedShows(@Query("access_token") final String accessToken,
                                            @Query("limit") int limit,
                                            @Query("offset") int offset,
                                            @Query("lineup_id") final String lineupId);

    /**
     * Checked in shows.
     */
    @GET("/v2/viggle/program/checkins")
    PerkRequest<CheckedInShows> getTVCheckins(@Query("access_token") final String accessToken,
                                              @Query("limit") int limit,
                                              @Query("offset") int offset,
                                              @Query("lineup_id") final String lineupId);

    /**
     * Get Viggle games.
     */
    @GET("/v2/viggle/games")
    PerkRequest<Games> getGames(@Query("access_token") final String accessToken);

    /**
     * Get Viggle bonus items.
     */
    @GET("/v2/viggle/bonus-shows")
    PerkRequest<BonusItems> getBonusItems(@Query("access_token") final String accessToken,
                                          @Query("lineup_id") final String lineupId);


    /** TV Checkin Request. */
    @POST("/v2/viggle/program/checkins")
    PerkRequest<CommercialBreakDetails> tvCheckin(final @Body TVCheckinRequest tvCheckinRequest);

    /** Award points for watching ad request. */
    @POST("/v2/viggle/award/points")
    PerkRequest<Award> awardAdPoints(final @Body AwardAdPointsRequest awardPointsRequest);

    /** Award points for progress bar segment request. */
    @POST("/v2/viggle/award/video")
    PerkRequest<Award> awardProgressBarSegmentPoints(final @Body AwardProgressBarSegmentPointsRequest awardPointsRequest);

    /** Award points for TV watching request. */
    @PUT("/v2/viggle/program/checkins")
    PerkRequest<Award> awardTVCheckinPoints(final @Body TVCheckinPointsRequest tvCheckinPointsRequest);
}
