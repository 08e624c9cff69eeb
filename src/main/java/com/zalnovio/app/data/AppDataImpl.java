/*
 * Parses the JSON asset app.json once, in the constructor, and answers every IAppData query from
 * that object. Its "rtl", "services", "colors", "translations" and "page" entries back the
 * getters.
 */
package com.zalnovio.app.data;

import android.content.Context;
import android.graphics.Color;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The settings bundled as assets/app.json.
 */
public class AppDataImpl implements IAppData {

	private final JSONObject mSettings;

	public AppDataImpl(Context context) {
		try(InputStream in = context.getAssets().open("app.json")) {
			mSettings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Any failure to read or parse the asset stops construction, so the app cannot start
			// without valid settings.
			throw new IllegalStateException("Cannot read assets/app.json", e);
		}
	}

	@Override
	public boolean isRtl() {
		return mSettings.optBoolean("rtl");
	}

	@Override
	public String getServiceUrl(String key) {
		return mSettings.optJSONObject("services").optString(key, null);
	}

	@Override
	public Integer getColor(String name) {
		String color = mSettings.optJSONObject("colors").optString(name, null);
		// parseColor takes forms such as "#RRGGBB": "#FF0000" gives opaque red, and a malformed
		// string throws IllegalArgumentException.
		return color == null ? null : Color.parseColor(color);
	}

	@Override
	public JSONObject getTranslations() {
		return mSettings.optJSONObject("translations");
	}

	@Override
	public JSONObject getPageJson() {
		return mSettings.optJSONObject("page");
	}
}
