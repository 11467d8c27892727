/*
 * Stand-in for AMap's geocoding, shared by the two AMap stand-ins that need it: the location SDK
 * (LocationManagerProxy names the place of a fix) and the search SDK (GeocodeSearch finds places
 * for an address). Both ask the host's one android.location.Geocoder, to which tests may give
 * answers. The calls block (on Android 13+ the Geocoder answers through a listener, waited for up
 * to 30 s), so callers run them on a background thread; a missing or failing geocoder is an
 * IOException.
 */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HostGeocoder {

	private static Geocoder sGeocoder;

	private HostGeocoder() {
	}

	/** The one host geocoder that the AMap stand-ins ask (tests may set its answers). */
	public static synchronized Geocoder getGeocoder(Context context) {
		if (sGeocoder == null) {
			sGeocoder = new Geocoder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sGeocoder;
	}

	/** The places found for an address text. */
	public static List<Address> fromLocationName(Context context, String name, int maxResults) throws IOException {
		Geocoder geocoder = presentGeocoder(context);
		if (Build.VERSION.SDK_INT < 33) {
			return orEmpty(geocoder.getFromLocationName(name, maxResults));
		}
		Answer answer = new Answer();
		geocoder.getFromLocationName(name, maxResults, answer);
		return answer.await();
	}

	/** The places at a point, nearest first. */
	public static List<Address> fromLocation(Context context, double latitude, double longitude, int maxResults)
			throws IOException {
		Geocoder geocoder = presentGeocoder(context);
		if (Build.VERSION.SDK_INT < 33) {
			return orEmpty(geocoder.getFromLocation(latitude, longitude, maxResults));
		}
		Answer answer = new Answer();
		geocoder.getFromLocation(latitude, longitude, maxResults, answer);
		return answer.await();
	}

	/** The city of a place: its locality, else its sub-admin area (a municipality's district level). */
	public static String cityOf(Address a) {
		return a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
	}

	private static Geocoder presentGeocoder(Context context) throws IOException {
		if (!Geocoder.isPresent()) {
			throw new IOException("no geocoder");
		}
		return getGeocoder(context);
	}

	private static List<Address> orEmpty(List<Address> list) {
		return list == null ? new ArrayList<Address>() : list;
	}

	/** The Geocoder's answer through its listener (Android 13+), waited for. */
	private static class Answer implements Geocoder.GeocodeListener {
		private final CountDownLatch mLatch = new CountDownLatch(1);
		private final List<Address> mAddresses = new ArrayList<Address>();
		private String mError;

		@Override
		public void onGeocode(List<Address> addresses) {
			mAddresses.addAll(addresses);
			mLatch.countDown();
		}

		@Override
		public void onError(String errorMessage) {
			mError = errorMessage == null ? "geocoder error" : errorMessage;
			mLatch.countDown();
		}

		List<Address> await() throws IOException {
			try {
				if (!mLatch.await(30, TimeUnit.SECONDS)) {
					throw new IOException("geocoder timeout");
				}
			} catch (InterruptedException e) {
				throw new IOException("geocoder interrupted");
			}
			if (mError != null) {
				throw new IOException(mError);
			}
			return mAddresses;
		}
	}
}
