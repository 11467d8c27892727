/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): one place found for an address.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Only four values here; AMap's GeocodeAddress also gives district, township, adcode and level.
 */
public class GeocodeAddress {

	private final String mFormatAddress;
	private final String mProvince;
	private final String mCity;
	private final LatLonPoint mLatLonPoint;

	GeocodeAddress(String formatAddress, String province, String city, LatLonPoint point) {
		mFormatAddress = formatAddress == null ? "" : formatAddress;
		mProvince = province == null ? "" : province;
		mCity = city == null ? "" : city;
		mLatLonPoint = point;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public LatLonPoint getLatLonPoint() {
		return mLatLonPoint;
	}
}
