/*
 * Stand-in for the CarouselView library (com.synnapps:carouselview), which no package registry serves.
 * Supplies the view of each carousel page.
 */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    /**
     * Returns a new view for the page at the given position. The carousel attaches it.
     */
    View setViewForPosition(int position);
}
