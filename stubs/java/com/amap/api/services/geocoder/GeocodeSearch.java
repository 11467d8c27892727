/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): GeocodeSearch, an address search
 * service. getFromLocationNameAsyn asks android.location.Geocoder on a background thread and
 * answers the listener on the main looper: code 0 with the places found (the address text as a
 * whole first; AMap-style "a|b|c" alternatives are then tried one by one), or an error code
 * when the geocoder is missing or fails.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeocodeSearch {

	private static final String TAG = "GeocodeSearch";
	private static final int MAX_RESULTS = 10;
	/** Error code when the search service can't be reached or fails. */
	private static final int ERROR_SERVICE = 21;

	private static Geocoder sGeocoder;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The one host geocoder that this search service asks (tests may set its answers). */
	public static synchronized Geocoder getGeocoder(Context context) {
		if (sGeocoder == null) {
			sGeocoder = new Geocoder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sGeocoder;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread("GeocodeSearch") {
			@Override
			public void run() {
				GeocodeResult result = null;
				int code = 0;
				try {
					result = new GeocodeResult(query, search(query.getLocationName()));
				} catch (Exception e) {
					Log.e(TAG, "geocoder", e);
					code = ERROR_SERVICE;
				}
				final GeocodeResult answer = result;
				final int rCode = code;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGeocodeSearched(answer, rCode);
						}
					}
				});
			}
		}.start();
	}

	private List<GeocodeAddress> search(String locationName) throws Exception {
		if (!Geocoder.isPresent()) {
			throw new IOException("no geocoder");
		}
		List<Address> found = fromLocationName(locationName);
		if (found.isEmpty() && locationName.contains("|")) {
			for (String part : locationName.split("\\|")) {
				if (!TextUtils.isEmpty(part)) {
					found = fromLocationName(part);
					if (!found.isEmpty()) {
						break;
					}
				}
			}
		}
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		for (Address a : found) {
			if (!a.hasLatitude() || !a.hasLongitude()) {
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				line.append(a.getAddressLine(i));
			}
			addresses.add(new GeocodeAddress(line.toString(), a.getAdminArea(),
					a.getLocality() != null ? a.getLocality() : a.getSubAdminArea(),
					new LatLonPoint(a.getLatitude(), a.getLongitude())));
		}
		return addresses;
	}

	private List<Address> fromLocationName(String name) throws Exception {
		Geocoder geocoder = getGeocoder(mContext);
		if (Build.VERSION.SDK_INT < 33) {
			List<Address> list = geocoder.getFromLocationName(name, MAX_RESULTS);
			return list == null ? new ArrayList<Address>() : list;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		final List<Address> result = new ArrayList<Address>();
		final String[] error = new String[1];
		geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				result.addAll(addresses);
				latch.countDown();
			}

			@Override
			public void onError(String errorMessage) {
				error[0] = errorMessage == null ? "geocoder error" : errorMessage;
				latch.countDown();
			}
		});
		if (!latch.await(30, TimeUnit.SECONDS)) {
			throw new IOException("geocoder timeout");
		}
		if (error[0] != null) {
			throw new IOException(error[0]);
		}
		return result;
	}
}
