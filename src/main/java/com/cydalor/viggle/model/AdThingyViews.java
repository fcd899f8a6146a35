/*
 * Holds the optional carousel, slider and floatie layouts of an ad, bound by Gson from the views
 * text that AdThingy passes in; a layout missing from the JSON stays null.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class AdThingyViews extends AModel {

	private static final long serialVersionUID = 5462188670037800655L;

	@SerializedName("carousel")
	private AdThingyViewCarousel carousel;
	
	@SerializedName("slider")
	private AdThingyViewSlider slider;
	
	@SerializedName("floatie")
	private AdThingyViewFloatie floatie;

	/**
	 * @return the carousel
	 */
	public AdThingyViewCarousel getCarousel() {
		return carousel;
	}

	public AdThingyViewSlider getSlider() {
		return slider;
	}

	public AdThingyViewFloatie getFloatie() {
		return floatie;
	}
	
}
