/*
 * With-methods change and return this same object; toString prints all five fields.
 */
package com.singular.sdk;

// Stand-in for Singular's ad revenue record.
public final class SingularAdData {
	private final String adPlatform;
	private final String currency;
	private final double revenue;
	private String adUnitId;
	private String networkName;

	public SingularAdData(String adPlatform, String currency, double revenue) {
		this.adPlatform = adPlatform;
		this.currency = currency;
		this.revenue = revenue;
	}

	public SingularAdData withAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		return this;
	}

	public SingularAdData withNetworkName(String networkName) {
		this.networkName = networkName;
		return this;
	}

	@Override
	public String toString() {
		return adPlatform + " " + revenue + " " + currency + " unit=" + adUnitId + " network=" + networkName;
	}
}
