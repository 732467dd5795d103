package com.google.android.ump;

// Stand-in for Google UMP request parameters: only the under-age tag, which the stand-in logs.
public final class ConsentRequestParameters {
	final boolean tagForUnderAgeOfConsent;

	private ConsentRequestParameters(boolean underAge) {
		tagForUnderAgeOfConsent = underAge;
	}

	public static final class Builder {
		private boolean underAge;

		public Builder setTagForUnderAgeOfConsent(boolean underAge) {
			this.underAge = underAge;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(underAge);
		}
	}
}
