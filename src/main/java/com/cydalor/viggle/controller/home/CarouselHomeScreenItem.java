/*
 * Wraps the carousel items for the home screen, keeping the given list itself rather than a copy.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.carousel.CarouselItem;

import java.util.List;

public class CarouselHomeScreenItem implements HomeScreenItem {

    public final List<CarouselItem> carouselItems;

    CarouselHomeScreenItem(List<CarouselItem> carouselItems) {
        this.carouselItems = carouselItems;
    }
}
