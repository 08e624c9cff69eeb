/*
 * Looks up a text's translation, first in a feed's own translations and then in the bundled ones
 * from IAppData, and then fills in its named parameters. One shared instance serves the whole app.
 */
package com.zalnovio.app;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Translates the app's texts from the bundled translations, a feed's own translations winning.
 */
public class LocalizationManager {

	private static final LocalizationManager sInstance = new LocalizationManager();
	private static final Pattern KEY_REFERENCE = Pattern.compile("\\{\\$(\\w+)\\}");

	public static LocalizationManager getInstance() {
		return sInstance;
	}

	/**
	 * @param text a translation key, or a key as "{$Key}"; a text with no translation stays as it is
	 * @param customTranslation translations that win over the bundled ones, or null
	 * @param params values for the "{name}" parameters of the translation, or null
	 */
	public String getTranslatedString(String text, JSONObject customTranslation, Map<String, String> params) {
		if(text == null) {
			return null;
		}
		Matcher keyReference = KEY_REFERENCE.matcher(text);
		// Only a whole "{$Title}" gives the key "Title". Any other text, such as "Title" or "Hi
		// {$Title}", is used whole as the key.
		String key = keyReference.matches() ? keyReference.group(1) : text;
		JSONObject translations = Injector.getInstance().inject(IAppData.class).getTranslations();
		// When no translation is found, the text comes back as it was given, with params still
		// filled in.
		String translated = text;
		if(customTranslation != null && customTranslation.has(key)) {
			translated = customTranslation.optString(key);
		} else if(translations != null && translations.has(key)) {
			translated = translations.optString(key);
		}
		if(params != null) {
			for(Map.Entry<String, String> param : params.entrySet()) {
				// Each "{name}" is replaced by its value wherever it appears: the translation
				// "{count} found" with params count=3 gives "3 found".
				translated = translated.replace("{" + param.getKey() + "}", param.getValue());
			}
		}
		return translated;
	}
}
