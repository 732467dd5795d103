package com.google.android.gms.ads;

import android.util.Log;

// Stand-in for the Google Mobile Ads response info: names the adapter that served an ad.
public class ResponseInfo {
	private final String adapterClassName;

	public ResponseInfo(String adapterClassName) {
		Log.d("GmaStandIn", "ResponseInfo " + adapterClassName);
		this.adapterClassName = adapterClassName;
	}

	public String getMediationAdapterClassName() {
		return adapterClassName;
	}
}
