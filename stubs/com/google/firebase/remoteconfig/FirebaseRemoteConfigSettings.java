package com.google.firebase.remoteconfig;

// Stand-in for Firebase Remote Config settings: holds the fetch interval, which the stand-in only logs.
public final class FirebaseRemoteConfigSettings {
	final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(long seconds) {
		minimumFetchIntervalInSeconds = seconds;
	}

	public static final class Builder {
		private long seconds;

		/**
		 * Negative seconds are accepted here, unlike Firebase's builder, which throws
		 * IllegalArgumentException.
		 */
		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			this.seconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(seconds);
		}
	}
}
