package com.google.android.gms.ads;

import android.util.Log;

// Stand-in for the Google Mobile Ads paid-event value; the stand-in never pays, so its own ads report 0 micros.
public class AdValue {
	/**
	 * There is no precision type here, unlike the SDK's AdValue.
	 */
	private final long valueMicros;
	private final String currencyCode;

	public AdValue(long valueMicros, String currencyCode) {
		Log.d("GmaStandIn", "AdValue " + valueMicros + " " + currencyCode);
		this.valueMicros = valueMicros;
		this.currencyCode = currencyCode;
	}

	public long getValueMicros() {
		return valueMicros;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
