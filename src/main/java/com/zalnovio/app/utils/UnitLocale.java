/*
 * Picks kilometres or miles from the default locale's country and converts kilometres to miles for
 * display.
 */
package com.zalnovio.app.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UnitLocale {

	private static final double KM_PER_MILE = 1.609344;
	/**
	 * The United States, Liberia and Myanmar, which measure distances in miles.
	 */
	private static final List<String> IMPERIAL_COUNTRIES = Arrays.asList("US", "LR", "MM");

	public static boolean isMetric() {
		return !IMPERIAL_COUNTRIES.contains(Locale.getDefault().getCountry());
	}

	/**
	 * The distance in miles.
	 */
	public static double getDistanceFromKM(double km) {
		// For example, 256.0 km gives 256.0 / 1.609344 ≈ 159.1 mi.
		return km / KM_PER_MILE;
	}
}
