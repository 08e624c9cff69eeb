/*
 * Tracks the device location with LocationManager. start registers this object with every enabled
 * provider, and each update arrives on the main looper, becomes the current location and fires the
 * waiting one-shot listeners. Before any update arrives, getCurrentLocation falls back to the
 * newest last-known fix, and getDistanceFromMyLocation measures from that fix too.
 */
package com.zalnovio.app.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The location from Android's LocationManager: the newest update, else the last known location.
 */
public class LocationImpl implements ILocation, LocationListener {

	private static final long MIN_UPDATE_MILLIS = 60000;
	private static final float MIN_UPDATE_METRES = 50;

	private final LocationManager mLocationManager;
	private final List<IGetLocationOnceWhenBecameAvailable> mListeners = new ArrayList<IGetLocationOnceWhenBecameAvailable>();
	private Location mLocation;

	public LocationImpl(Context context) {
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Asks the enabled providers for updates; needs the location permission.
	 */
	public void start() {
		for(String provider : mLocationManager.getProviders(true)) {
			// The main looper is why onLocationChanged, and so every one-shot listener, runs on
			// the main thread. This call does not catch SecurityException, so make it only after
			// the permission is granted.
			mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_MILLIS, MIN_UPDATE_METRES, this, Looper.getMainLooper());
		}
	}

	@Override
	public Location getCurrentLocation() {
		// Once any update has arrived it is always used, and the last-known fallback is skipped.
		if(mLocation != null) {
			return mLocation;
		}
		Location newest = null;
		try {
			for(String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if(location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			// No permission: no location.
		}
		return newest;
	}

	@Override
	public Float getDistanceFromMyLocation(Double longitude, Double latitude) {
		Location myLocation = getCurrentLocation();
		if(myLocation == null || longitude == null || latitude == null) {
			return null;
		}
		float[] results = new float[1];
		// distanceBetween takes the latitude before the longitude, which is the reverse of this
		// method's parameters.
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), latitude, longitude, results);
		return results[0];
	}

	@Override
	public void addLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		// The list is copied and cleared before the calls. Each listener therefore fires once, and
		// a listener that adds or removes listeners in its callback does not disturb this loop.
		List<IGetLocationOnceWhenBecameAvailable> waiting = new ArrayList<IGetLocationOnceWhenBecameAvailable>(mListeners);
		mListeners.clear();
		for(IGetLocationOnceWhenBecameAvailable listener : waiting) {
			listener.getLocationOnceWhenBecameAvailable(location);
		}
	}
}
