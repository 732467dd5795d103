/*
 * Gson fills regionName from the geo endpoint's JSON; it stays null when the field is absent.
 */
package com.privolor.keyboard.data;

// The geolocation answer for the caller's address.
public class GeoLocationResponse {
	private String regionName;

	public String getRegionName() {
		return regionName;
	}
}
