/*
 * One carousel entry parsed by hand: carousel_type picks a CarouselType through getItemType,
 * thingy entries also take a program id from a fixed nested path, and the item_data object is
 * parsed into an AdThingy.
 */
package com.cydalor.viggle.model;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselItem  extends AModel {

	private static final long serialVersionUID = 1534340088558298014L;

	public static String TAG = CarouselItem.class.getSimpleName();
	
	public static enum CarouselType {
		
		CAROUSEL_TYPE_THINGY ("thingy"),
		CAROUSEL_TYPE_AD ("ad");;
		
	    /**
	     * The wire string each constant stands for; toString returns it, so CAROUSEL_TYPE_AD
	     * prints as ad.
	     */
	    String value; 
	    CarouselType(String value) {
	            this.value = value;
	    } 
		
	    @Override
	    public String toString() {
	            return this.value;
	    }
	}

	private CarouselType itemType;
	// program id of the show page engagement
	private String programId;
	
	private String itemTypeRaw;

	/* parsed from the item_data JSON */
	private AdThingy adThingy;
	
	public CarouselType getItemType() {
		return itemType;
	}
	
	public String getProgramId() {
		return programId;
	}

	public String getItemTypeRaw() {
		return itemTypeRaw;
	}

	public AdThingy getAdThingy() {
		return this.adThingy;
	}
	
	
	public static CarouselItem createFromJson(String jsonStr) {
		
		CarouselItem item;
		JSONObject jsonObj;
		String itemDataJsonStr = null;
		
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		item = new CarouselItem();
		
		try {
			
			String strType = jsonObj.getString("carousel_type");
			item.itemType =  getItemType(strType);
			// item_data must be a JSON object for every type, and for thingy entries program_id
			// must also sit at engagement.show_page. A failure at any step skips the two
			// assignments below, leaving itemTypeRaw null and no AdThingy while itemType stays
			// set.
			if(jsonObj.getJSONObject("item_data") != null && jsonObj.getString("carousel_type").equals("thingy")){
				item.programId = jsonObj.getJSONObject("item_data").getJSONObject("engagement").getJSONObject("show_page").getString("program_id");
			}
			item.itemTypeRaw  = strType;
			itemDataJsonStr = jsonObj.getString("item_data");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getItemType never returns null, so any item whose item_data was read gets an AdThingy,
		// or null if that parse fails.
		if (itemDataJsonStr != null) {
			
			if(item.itemType == CarouselType.CAROUSEL_TYPE_THINGY) {
				item.adThingy = AdThingy.createFromJson(itemDataJsonStr);
			}
			
			if(item.itemType == CarouselType.CAROUSEL_TYPE_AD) {
				item.adThingy = AdThingy.createFromJson(itemDataJsonStr);
			}
			
		}
		
		return item;
	}

	/**
	 * Exact, case-sensitive match with thingy as the fallback, so null, "Ad" or "banner" all give
	 * CAROUSEL_TYPE_THINGY.
	 */
	public static CarouselType getItemType(String carouselType) {
		
		CarouselType carouselTypeResult = CarouselType.CAROUSEL_TYPE_THINGY;

		// carouselType: thingy, ad
		if(StringUtils.equals(carouselType, "thingy")) {
			carouselTypeResult = CarouselType.CAROUSEL_TYPE_THINGY;
		} else if(StringUtils.equals(carouselType, "ad")) {
			carouselTypeResult = CarouselType.CAROUSEL_TYPE_AD;
		}
		
		return carouselTypeResult;
	}

	
}
