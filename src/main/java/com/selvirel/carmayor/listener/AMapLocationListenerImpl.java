/*
 * Stubs out the four android.location.LocationListener callbacks that AMapLocationListener
 * inherits, so a subclass has to implement only the AMap location callback.
 */
package com.selvirel.carmayor.listener;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocationListener;

/**
 * AMapLocationListener with the android LocationListener methods left empty; subclasses handle
 * onLocationChanged(AMapLocation).
 */
public abstract class AMapLocationListenerImpl implements AMapLocationListener {

	/**
	 * Platform Location updates are dropped here; only the AMap variant, left abstract, does any
	 * work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
