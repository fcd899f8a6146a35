package com.cydalor.viggle.controller.home;

/**
 * Interface being used for grouping together different kind of items.
 */
public interface HomeScreenItem {

}
