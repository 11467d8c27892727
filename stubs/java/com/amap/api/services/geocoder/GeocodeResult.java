/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): the places found for a query.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

	private final GeocodeQuery mQuery;
	private final List<GeocodeAddress> mAddresses;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addresses) {
		mQuery = query;
		mAddresses = addresses;
	}

	public GeocodeQuery getGeocodeQuery() {
		return mQuery;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return mAddresses;
	}
}
