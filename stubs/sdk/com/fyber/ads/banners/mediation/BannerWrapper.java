/*
 * Stand-in for the Fyber SDK, which no package registry serves. A mediated network's banner view and the
 * events it reports.
 */
package com.fyber.ads.banners.mediation;

import android.view.View;

public abstract class BannerWrapper {

    public interface Events {
        void onBannerEvent(BannerWrapper wrapper, String event, String detail);
    }

    private Events mEvents;

    public void setEvents(Events events) {
        mEvents = events;
    }

    public abstract View getView();

    public abstract void destroy();

    protected void onBannerLoaded() {
        report("loaded", null);
    }

    protected void onBannerError(String message) {
        report("error", message);
    }

    protected void onBannerLeftApplication() {
        report("left_application", null);
    }

    protected void onBannerClick() {
        report("click", null);
    }

    private void report(String event, String detail) {
        if (mEvents != null) {
            mEvents.onBannerEvent(this, event, detail);
        }
    }
}
