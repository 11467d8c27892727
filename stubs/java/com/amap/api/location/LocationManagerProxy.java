/*
 * Stand-in for the old AMap location SDK: LocationManagerProxy, a device location source.
 * Fixes come from Android's LocationManager (network and GPS providers for "lbs", else the
 * named provider): the last known fix is delivered first, later fixes as they come (a minTime
 * of -1 asks for one fix only). Each fix is resolved to country/province/city/road/address
 * through the host's geocoder (HostGeocoder) on a background thread and handed to the listener on the
 * main looper as an AMapLocation with error code 0.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.HostGeocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	/** Error code of a fix that the app may not read (no location permission). */
	private static final int ERROR_NO_PERMISSION = 12;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> mRequests = new HashMap<AMapLocationListener, Request>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(listener, minTime < 0);
		synchronized (mRequests) {
			mRequests.put(listener, request);
		}
		String[] providers = LocationProviderProxy.AMapNetwork.equals(provider)
				? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
				: new String[]{provider};
		try {
			Location last = null;
			for (String p : providers) {
				Location l = mLocationManager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				request.onLocationChanged(last);
			}
			if (last == null || !request.mOnce) {
				List<String> all = mLocationManager.getAllProviders();
				for (String p : providers) {
					if (all.contains(p)) {
						mLocationManager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, request,
								Looper.getMainLooper());
					}
				}
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission", e);
			AMapLocation failed = new AMapLocation(new Location(provider));
			failed.setError(new AMapLocException(ERROR_NO_PERMISSION, e.getMessage()));
			request.deliver(failed);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request;
		synchronized (mRequests) {
			request = mRequests.remove(listener);
		}
		if (request != null) {
			request.mDone = true;
			mLocationManager.removeUpdates(request);
		}
	}

	public void destroy() {
		List<AMapLocationListener> listeners;
		synchronized (mRequests) {
			listeners = new ArrayList<AMapLocationListener>(mRequests.keySet());
		}
		for (AMapLocationListener listener : listeners) {
			removeUpdates(listener);
		}
	}

	private AMapLocation resolve(Location fix) {
		AMapLocation location = new AMapLocation(fix);
		try {
			List<Address> found = HostGeocoder.fromLocation(mContext, fix.getLatitude(), fix.getLongitude(), 1);
			if (!found.isEmpty()) {
				Address a = found.get(0);
				location.setPlace(a.getCountryName(), a.getAdminArea(), HostGeocoder.cityOf(a), a.getThoroughfare(),
						a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
			}
		} catch (Exception e) {
			Log.e(TAG, "geocoder", e);
		}
		return location;
	}

	/** One listener's request: takes Android fixes and hands them on resolved. */
	private class Request implements LocationListener {
		final AMapLocationListener mListener;
		final boolean mOnce;
		volatile boolean mDone;

		Request(AMapLocationListener listener, boolean once) {
			mListener = listener;
			mOnce = once;
		}

		@Override
		public void onLocationChanged(final Location fix) {
			if (mDone) {
				return;
			}
			if (mOnce) {
				mDone = true;
				mLocationManager.removeUpdates(this);
			}
			new Thread("AMapLocation") {
				@Override
				public void run() {
					deliver(resolve(fix));
				}
			}.start();
		}

		void deliver(final AMapLocation location) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean current;
					synchronized (mRequests) {
						current = mRequests.get(mListener) == Request.this;
					}
					if (current) {
						mListener.onLocationChanged(location);
					}
				}
			});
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
}
