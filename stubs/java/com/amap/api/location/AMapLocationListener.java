/*
 * Stand-in for the old AMap location SDK: the listener that receives fixes. As in the SDK it
 * extends android.location.LocationListener.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
