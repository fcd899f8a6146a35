/*
 * Stand-in for the Fyber SDK, which no package registry serves. A banner size asked of one mediated network.
 */
package com.fyber.ads.banners;

public class NetworkBannerSize {
    private final String mNetwork;
    private final BannerSize mSize;

    public NetworkBannerSize(String network, BannerSize size) {
        mNetwork = network;
        mSize = size;
    }

    @Override
    public String toString() {
        return mNetwork + ":" + mSize;
    }
}
