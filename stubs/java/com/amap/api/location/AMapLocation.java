/*
 * Stand-in for the old AMap location SDK: a fix with its place names. As in the SDK it is an
 * android.location.Location; the place names come from android.location.Geocoder and are ""
 * when unknown.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String mCountry = "";
	private String mProvince = "";
	private String mCity = "";
	private String mRoad = "";
	private String mAddress = "";
	private AMapLocException mException = new AMapLocException();

	public AMapLocation(Location location) {
		super(location);
	}

	public String getCountry() {
		return mCountry;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getAddress() {
		return mAddress;
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	void setError(AMapLocException exception) {
		mException = exception;
	}

	void setPlace(String country, String province, String city, String road, String address) {
		mCountry = country == null ? "" : country;
		mProvince = province == null ? "" : province;
		mCity = city == null ? "" : city;
		mRoad = road == null ? "" : road;
		mAddress = address == null ? "" : address;
	}
}
