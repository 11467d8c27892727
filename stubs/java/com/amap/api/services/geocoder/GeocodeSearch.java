/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): GeocodeSearch, an address search
 * service. getFromLocationNameAsyn asks the host's geocoder (HostGeocoder) on a background thread and
 * answers the listener on the main looper: code 0 with the places found (the address text as a
 * whole first; AMap-style "a|b|c" alternatives are then tried one by one), or an error code
 * when the geocoder is missing or fails.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	private static final String TAG = "GeocodeSearch";
	private static final int MAX_RESULTS = 10;
	/** Error code when the search service can't be reached or fails. */
	private static final int ERROR_SERVICE = 21;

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
					result = new GeocodeResult(search(query.getLocationName()));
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

	private List<GeocodeAddress> search(String locationName) throws IOException {
		List<Address> found = HostGeocoder.fromLocationName(mContext, locationName, MAX_RESULTS);
		if (found.isEmpty() && locationName.contains("|")) {
			for (String part : locationName.split("\\|")) {
				if (!TextUtils.isEmpty(part)) {
					found = HostGeocoder.fromLocationName(mContext, part, MAX_RESULTS);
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
			addresses.add(new GeocodeAddress(line.toString(), a.getAdminArea(), HostGeocoder.cityOf(a),
					new LatLonPoint(a.getLatitude(), a.getLongitude())));
		}
		return addresses;
	}
}
