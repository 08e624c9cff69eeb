/*
 * Tells tablets from phones by the smallest screen width, read from the system resources rather
 * than from an activity's.
 */
package com.zalnovio.app;

import android.content.res.Resources;

public class DeviceSettings {

	/**
	 * Whether the screen's smallest width is 600dp or more.
	 */
	public static boolean isTablet() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
