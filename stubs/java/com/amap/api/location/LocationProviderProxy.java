/*
 * Stand-in for the old AMap location SDK: provider names for requestLocationData.
 */
package com.amap.api.location;

public class LocationProviderProxy {
	/** Network (cell/Wi-Fi) location. */
	public static final String AMapNetwork = "lbs";
}
