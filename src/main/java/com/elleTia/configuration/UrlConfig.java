/*
 * Picks the start URL for the current country from a JSON document with a version, a "default" URL
 * and a "countries" array, and records whether that country is restricted. Each array entry is
 * read as a ConfigurationCountry. The first entry whose code matches the given country code then
 * decides the result, so later duplicates of a code are ignored.
 */
package com.elleTia.configuration;

import android.content.Context;

import com.elleTia.sharedpreferences.PreferencesHelper;
import com.elleTia.utilities.Bet365Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlConfig {

	private String initialUrl = null;
	private long version = -1;
	private boolean restricted = false;

	/**
	 * Returns null on any JSONException, so a missing "version", "default" or "countries" key, or
	 * an array entry that is not an object, rejects the whole document.
	 */
	public static UrlConfig fromJsonString(String jsonString, String currentCountryCode) {
		UrlConfig urlConfig = new UrlConfig();
		try {
			JSONObject json = new JSONObject(jsonString);
			urlConfig.version = Bet365Utilities.versionToLong(json.getString("version"), "\\.", 4);

			List countries = new ArrayList();
			String defaultUrl = json.getString("default");
			JSONArray countriesArray = json.getJSONArray("countries");
			for (int i = 0; i < countriesArray.length(); i++) {
				ConfigurationCountry country = ConfigurationCountry
						.fromJSONObject(countriesArray.getJSONObject(i));
				countries.add(country);
			}

			// The default is set first. With a null code or no matching entry, the URL stays the
			// default and restricted stays false. Example: for code "GB" and an entry with code
			// "GB", restricted "true" and a url, restricted becomes true and the default URL is
			// kept. With restricted "false", the entry's url replaces the default.
			urlConfig.setInitialUrl(defaultUrl);
			if (currentCountryCode != null) {
				for (Iterator iterator = countries.iterator(); iterator.hasNext();) {
					ConfigurationCountry country = (ConfigurationCountry) iterator.next();
					if (currentCountryCode.equals(country.mCountryCode)) {
						urlConfig.setRestricted(country.mRestricted);
						if (!country.mRestricted && country.mUrl != null) {
							urlConfig.setInitialUrl(country.mUrl);
						}
						break;
					}
				}
			}

		}
		catch (JSONException ex) {
			urlConfig = null;
		}
		return urlConfig;
	}

	/**
	 * An empty stored value fails JSONObject parsing, so this returns null when nothing usable is
	 * stored under "countryUrls".
	 */
	public static UrlConfig fromSharedPreferences(Context context, String currentCountryCode) {
		String prefsValue = PreferencesHelper.getStringPreference(context, "countryUrls", "");
		return prefsValue != null ? fromJsonString(prefsValue, currentCountryCode) : null;
	}

	public String getInitialUrl() {
		return initialUrl;
	}

	public long getVersion() {
		return version;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setInitialUrl(String initialUrl) {
		this.initialUrl = initialUrl;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

}
