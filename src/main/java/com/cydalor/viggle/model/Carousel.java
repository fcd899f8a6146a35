/*
 * Carousel built by hand from JSON: createFromJson reads the header fields, then passes each
 * element of carousel_items to CarouselItem's parser and keeps the results in array order.
 */
package com.cydalor.viggle.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Carousel extends AModel {
	
	private static final long serialVersionUID = 3441671291465152858L;
	
	public static String TAG = Carousel.class.getSimpleName();
	
	private Integer carouselID;
	private String beginDateTime;
	private String internalName;
	private String internalNote;
	
	private List<CarouselItem> carouselItems;

	/**
	 * @return the carouselID
	 */
	public Integer getCarouselID() {
		return carouselID;
	}

	/**
	 * @return the beginDateTime
	 */
	public String getBeginDateTime() {
		return beginDateTime;
	}

	/**
	 * @return the internalName
	 */
	public String getInternalName() {
		return internalName;
	}

	/**
	 * @return the internalNote
	 */
	public String getInternalNote() {
		return internalNote;
	}

	/**
	 * @return the carouselItems
	 */
	public List<CarouselItem> getCarouselItems() {
		return carouselItems;
	}

	
	/**
	 * Any JSONException, from malformed text or a missing carousel_items array, discards the whole
	 * carousel and returns null.
	 */
	public static Carousel createFromJson(String jsonStr) {
		
		Carousel carousel = new Carousel();
		
		// Created before parsing so that an empty carousel_items array yields an empty list rather
		// than null.
		carousel.carouselItems = new ArrayList<CarouselItem>();
		
		try {

			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// The id's text goes through Integer.valueOf, so "42" gives 42. Non-numeric text
			// throws NumberFormatException, which the JSONException handler does not catch.
			carousel.carouselID = jsonObj.has("id") ? Integer.valueOf(jsonObj.getString("id")) : null;
			carousel.beginDateTime = jsonObj.has("begin_datetime") ? jsonObj.getString("begin_datetime") : null;
			carousel.internalName  = jsonObj.has("internal_name") ? jsonObj.getString("internal_name") : null;
			carousel.internalNote  = jsonObj.has("internal_note") ? jsonObj.getString("internal_note") : null;
			
			JSONArray items = jsonObj.getJSONArray("carousel_items");

			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					// Each element is serialised back to text because CarouselItem parses from a
					// string.
					CarouselItem citem = CarouselItem.createFromJson( item.toString() );
					carousel.carouselItems.add( citem );
				}
			}
			
		} catch (JSONException e) {
			carousel = null;
			e.printStackTrace();
		}
		
		return carousel;
	}
	
}
