package com.cydalor.viggle.controller.home;

import java.util.List;

/**
 * This item is used to display trending shows in home screen listview.
 *
 */
public class TrendingShowsHomeScreenItem implements HomeScreenItem {

    /**
     * Held by reference, not copied. ResultBuilder adds shows to this list after construction, so
     * it must be a mutable list.
     */
    public final List<TrendingShow> trendingShows;

    TrendingShowsHomeScreenItem(final List<TrendingShow> trendingShows) {
        this.trendingShows = trendingShows;
    }

    /**
     * This class contains the details of the trending show, like its image, title and action URL.
     */
    public static class TrendingShow {

        /**
         * This contains the URL of the show image to be displayed.
         */
        public final String showImage;

        /**
         * This contains the title of show to be displayed.
         */
        public final String showTitle;

        /**
         * If this trending show is tapped,
         * then this action URL has to be executed.
         */
        public final String actionUrl;

        /**
         * Also used for the "What's New" announcement, where the action URL is the announcement
         * URL.
         */
        TrendingShow(final String showImage, final String showTitle, final String actionUrl) {
            this.showImage = showImage;
            this.showTitle = showTitle;
            this.actionUrl = actionUrl;
        }
    }
}
