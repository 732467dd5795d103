/*
 * A single shared holder; activityState is volatile so any thread reads the latest write, and it
 * is null until first set.
 */
package com.privolor.livewallpaper.util;

// The lifecycle state of the main activity.
public class AppState {
	private static final AppState INSTANCE = new AppState();
	public volatile ActivityState activityState;

	public enum ActivityState {
		Created, Resumed, Paused, Destroyed;

		public boolean isPaused() {
			return this == Paused;
		}
	}

	public static AppState get() {
		return INSTANCE;
	}
}
