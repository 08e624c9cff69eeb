/*
 * Gives the pages the device's location: the current fix, the distance to a place, and one-shot
 * listeners that wait for the next update.
 */
package com.zalnovio.app.Location;

import android.location.Location;

/**
 * The device's location.
 */
public interface ILocation {

	/**
	 * The newest known location, or null.
	 */
	Location getCurrentLocation();

	/**
	 * Metres from the current location to the given place, or null when either is unknown.
	 */
	Float getDistanceFromMyLocation(Double longitude, Double latitude);

	/**
	 * Calls listener once, on the main thread, with the next location update.
	 */
	void addLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener);

	void removeLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener);

	/**
	 * Implemented by callers of addLocationOnceWhenBecameAvailableListener. The single call hands
	 * them the updated location.
	 */
	interface IGetLocationOnceWhenBecameAvailable {
		void getLocationOnceWhenBecameAvailable(Location location);
	}
}
