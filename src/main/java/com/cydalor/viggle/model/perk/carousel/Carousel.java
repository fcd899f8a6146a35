/*
 * Gson-mapped response whose "carousel" object wraps an "items" list; getCarouselItems unwraps
 * that nesting and returns null when the wrapper is absent.
 */
package com.cydalor.viggle.model.perk.carousel;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class Carousel extends Data {

    private static final long serialVersionUID = -4446368021918983067L;

    @SerializedName("carousel")
    private CarouselItems mCarouselItems;

    public List<CarouselItem> getCarouselItems() {
        if (mCarouselItems != null) {
            return mCarouselItems.getCarouselItems();
        }
        return null;
    }
}
