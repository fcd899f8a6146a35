/*
 * Declares two Retrofit GET endpoints that return paged Rewards lists, one filtered by
 * denomination and one by the featured flag only.
 */
package com.cydalor.viggle.request.perk.rewards;

import com.cydalor.viggle.model.perk.rewards.Rewards;
import com.jalsafen.request.PerkRequest;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RewardsAPI {

    /**
     * limit and offset page the result; denomination carries the maxValue the controller passes
     * in.
     */
    @GET("/rewards/v2/purchasable.json")
    PerkRequest<Rewards> getPurchasableRewards(@Query("denomination") long value, @Query("featured") boolean isFeatured,
            @Query("limit") long limit, @Query("offset") long offset);

    @GET("/rewards/v2/rewards.json")
    PerkRequest<Rewards> getFeaturedRewards(@Query("featured") boolean isFeatured, @Query("limit") long limit,
            @Query("offset") long offset);
}
