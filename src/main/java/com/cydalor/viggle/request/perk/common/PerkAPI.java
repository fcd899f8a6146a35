package com.cydalor.viggle.request.perk.common;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.model.perk.awardpoints.PostAwardPointsModel;
import com.cydalor.viggle.model.perk.carousel.Carousel;
import com.cydalor.viggle.model.perk.geo.Location;
import com.cydalor.viggle.model.perk.settings.Settings;
import com.cydalor.viggle.model.perk.waterfall.AdWaterfall;
import com.jalsafen.request.PerkRequest;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service definition; each call returns a PerkRequest that the caller must execute. The
 * paths start with "/", so they resolve against the host of the base URL.
 */
public interface PerkAPI {


    @GET("/v4/settings.json")
    PerkRequest<Settings> getSettings();

    /** {@link com.cydalor.viggle.model.perk.announcement.Announcement } */
    @GET("/v1/announcements.json")
    PerkRequest<Announcement> getAnnouncement(@Query("type") String announcementType);

    /** {@link Location} */
    @GET("/v1/geo.json")
    PerkRequest<Location> getGeo();

    /** {@link Carousel} */
    @GET("/v1/carousels/{placement}")
    PerkRequest<Carousel> getCarousel(@Path("placement") String placement);

    /** {@link com.cydalor.viggle.model.perk.waterfall.AdWaterfall} */
    @GET("/v3/waterfalls/com.cydalor.viggle.json")
    PerkRequest<AdWaterfall> getWaterfalls(@Query("placement") String placement);

    /**
     * Award points to user and return current points.
     *
     * @param accessToken
     *         Access token of the current logged in user
     * @param bundleIdentifier
     *         Bundle id of the app
     * @param deviceIdentifier
     *         Device id
     * @param productIdentifier
     *         Product id
     * @param adPlayedCount
     *         Ads count that user have played on device
     *
     * @return {@link PostAwardPointsModel}
     */
    @FormUrlEncoded
    @POST("/v4/ptv/commercial-watch.json")
    PerkRequest<PostAwardPointsModel> postAdViewAndAwardPoints(
            @Field("access_token") String accessToken,
            @Field("bundle_id") String bundleIdentifier,
            @Field("device_identifier") String deviceIdentifier,
            @Field("product_identifier") String productIdentifier,
            @Field("ad_played_count") String adPlayedCount);

    // region: Sweepstake API calls

    /**
     * Add new entry to sweepstakes
     *
     * @param accessToken access token of the current user
     * @param uuid    current user's uuid
     * @param entries - the number of entries being added
     */
    @FormUrlEncoded @POST("/v3/sweepstakes/entries.json")
    PerkRequest<Object> addSweepStakeEntry(
            @Field("access_token") String accessToken,
            @Field("uuid") String uuid,
            @Field("number_of_entries") long entries
    );
    // endregion
}
