/*
 * Reads one country entry of a URL configuration from a JSON object: its code, its URL and whether
 * it is restricted.
 */
package com.elleTia.configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationCountry {

	public boolean mRestricted = false;
	public String mCountryCode;
	public String mUrl;

	private static String getStringOrNull(JSONObject json, String key) {
		String retVal = null;
		if (json.has(key)) {
			try {
				retVal = json.getString(key);
			}
			catch (JSONException ex) {
				retVal = null;
			}
		}
		return retVal;
	}

	public static ConfigurationCountry fromJSONObject(JSONObject json) {
		ConfigurationCountry country = new ConfigurationCountry();

		String restricted;
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
		// like a missing key, leaves the country unrestricted.
		restricted = getStringOrNull(json, "restricted");
		if (restricted != null) {
			country.mRestricted = Boolean.parseBoolean(restricted);
		}

		country.mCountryCode = getStringOrNull(json, "code");
		country.mUrl = getStringOrNull(json, "url");

		return country;
	}

}
