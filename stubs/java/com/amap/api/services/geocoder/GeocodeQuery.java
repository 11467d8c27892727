/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): a query from an address text,
 * optionally within a city.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private final String mLocationName;
	private final String mCity;

	public GeocodeQuery(String locationName, String city) {
		mLocationName = locationName;
		mCity = city;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public String getCity() {
		return mCity;
	}
}
