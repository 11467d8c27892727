/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): a query from an address text
 * (the city given with it does not narrow the search here).
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private final String mLocationName;

	public GeocodeQuery(String locationName, String city) {
		mLocationName = locationName;
	}

	public String getLocationName() {
		return mLocationName;
	}
}
