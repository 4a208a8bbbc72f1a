// Stand-in for Google Analytics v3's MapBuilder, which is not served here: it builds the hit's fields as a map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "event");
		builder.map.put("&ec", category);
		builder.map.put("&ea", action);
		builder.map.put("&el", label);
		builder.map.put("&ev", value == null ? null : String.valueOf(value));
		return builder;
	}

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "appview");
		return builder;
	}

	public MapBuilder set(String paramName, String paramValue) {
		map.put(paramName, paramValue);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
