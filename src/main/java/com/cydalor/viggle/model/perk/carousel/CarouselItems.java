/*
 * Package-private wrapper for the "items" array inside the "carousel" object; Carousel reaches it
 * only through its own getter, so callers never see this nesting.
 */
package com.cydalor.viggle.model.perk.carousel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

class CarouselItems implements Serializable {

    private static final long serialVersionUID = -7592898447466759489L;

    @SerializedName("items")
    private List<CarouselItem> mCarouselItems;

    List<CarouselItem> getCarouselItems() {
        return mCarouselItems;
    }
}
