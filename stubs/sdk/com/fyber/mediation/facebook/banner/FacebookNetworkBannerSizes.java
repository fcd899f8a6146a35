/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.mediation.facebook.banner;

import com.fyber.ads.banners.BannerSize;
import com.fyber.ads.banners.NetworkBannerSize;

public class FacebookNetworkBannerSizes {
    public static final NetworkBannerSize RECTANGLE_HEIGHT_250 = new NetworkBannerSize("FacebookAudienceNetwork", new BannerSize(-1, 250));
}
