/*
 * Declares the settings the app reads through the Injector: layout direction, service URLs,
 * colours, translations and the page JSON.
 */
package com.zalnovio.app.data;

import org.json.JSONObject;

/**
 * The app's settings.
 */
public interface IAppData {

	/**
	 * True makes the list fragments inflate their right-to-left layouts.
	 */
	boolean isRtl();

	/**
	 * The URL of the service named key, or null.
	 */
	String getServiceUrl(String key);

	/**
	 * The colour named name, or null when the settings have none.
	 */
	Integer getColor(String name);

	/**
	 * The bundled translations, by key.
	 */
	JSONObject getTranslations();

	/**
	 * The JSON of the branches page.
	 */
	JSONObject getPageJson();
}
