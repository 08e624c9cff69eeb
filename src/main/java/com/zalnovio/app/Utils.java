/*
 * Holds navigation helpers used by the pages.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.content.Intent;

public class Utils {

	public static class Navigation {

		/**
		 * Shows url in the app's own browser screen.
		 *
		 * @param usageData the item's usage report, which this app does not send
		 */
		public static void openInternalBrowser(Activity activity, String url, boolean showNavigationBar, String usageData) {
			// The URL travels as the EXTRA_URL extra, which BrowserActivity loads in its onCreate.
			activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, url));
		}
	}
}
