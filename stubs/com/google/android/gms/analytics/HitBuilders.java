// Stand-in for Google Analytics' HitBuilders (the analytics service is not rebuilt): an event hit is
// the map of its fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> hit = new LinkedHashMap<String, String>();

		public EventBuilder(String category, String action) {
			hit.put("category", category);
			hit.put("action", action);
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(hit);
		}
	}
}
