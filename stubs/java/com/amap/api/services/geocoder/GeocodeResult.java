/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): the places found for a query.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

	private final List<GeocodeAddress> mAddresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		mAddresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return mAddresses;
	}
}
