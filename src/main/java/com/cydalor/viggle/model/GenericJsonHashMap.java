package com.cydalor.viggle.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A flat JSON object of string values, such as the bootstrap settings. Keys and values are kept as
 * text; a JSON null stays null.
 */
public class GenericJsonHashMap extends AModel {

	private static final long serialVersionUID = -5087302925862536313L;

	private HashMap<String, String> map = new HashMap<String, String>();

	public GenericJsonHashMap(Map<?, ?> values) {
		if (values != null) {
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				Object value = entry.getValue();
				map.put(String.valueOf(entry.getKey()), value == null ? null : String.valueOf(value));
			}
		}
	}

	public HashMap<String, String> getMap() {
		return map;
	}
}
