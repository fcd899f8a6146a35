/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.ads.banners;

public class BannerSize {
    public static final BannerSize FIXED_SIZE_320_50 = new BannerSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    public BannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BannerSize && ((BannerSize) o).mWidth == mWidth && ((BannerSize) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
