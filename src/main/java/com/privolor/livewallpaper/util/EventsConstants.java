/*
 * Each OpenLocation carries the string sent to analytics. isTracked lets callers skip NONE, whose
 * value is null, before calling getEventValue.
 */
package com.privolor.livewallpaper.util;

public class EventsConstants {
	// Where a screen was opened from; NONE is not reported.
	public enum OpenLocation {
		NONE(null), MAIN_SCREEN("main_screen"), NOTIFICATION("notification"), SETTINGS("settings");

		private final String eventValue;

		OpenLocation(String eventValue) {
			this.eventValue = eventValue;
		}

		public boolean isTracked() {
			return eventValue != null;
		}

		public String getEventValue() {
			return eventValue;
		}
	}
}
