package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads paid-event listener: told the value an ad earned when it was shown.
public interface OnPaidEventListener {
	void onPaidEvent(AdValue value);
}
