/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.mediation.inneractive.banner;

import com.fyber.ads.banners.BannerSize;
import com.fyber.ads.banners.NetworkBannerSize;

public class InneractiveNetworkBannerSizes {
    public static final NetworkBannerSize RECTANGLE = new NetworkBannerSize("Inneractive", new BannerSize(300, 250));
}
