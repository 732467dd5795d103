package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Google Analytics v4 hit builders: an event hit as a map of its fields.
public final class HitBuilders {
	public static final class EventBuilder {
		private final Map<String, String> hit = new LinkedHashMap<>();

		public EventBuilder() {
			// Plain key names are used here, while the SDK's hits use its own parameter keys.
			hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<>(hit);
		}
	}
}
