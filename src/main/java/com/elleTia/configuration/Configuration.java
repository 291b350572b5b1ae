/*
 * Holds an app configuration parsed from JSON: a list of download location strings and a numeric
 * version. fromJsonString builds it from text, and fromSharedPreferences feeds it the JSON string
 * stored under the manager's "appConfig" preference key.
 */
package com.elleTia.configuration;

import android.content.Context;

import com.elleTia.sharedpreferences.PreferencesHelper;
import com.elleTia.utilities.Bet365Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {

	private List downloadUrls = null;
	private long version = -1;

	/**
	 * Returns null on any JSONException, so unparsable text or a missing "version" key discards
	 * the whole result even when download locations were read. A missing "downloadLocations" key
	 * is allowed and leaves the URL list null.
	 */
	public static Configuration fromJsonString(String jsonString) {
		Configuration config = new Configuration();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (json.has("downloadLocations")) {
				JSONArray downloadLocations = json.getJSONArray("downloadLocations");
				for (int i = 0; i < downloadLocations.length(); i++) {
					config.addDownloadUrl(downloadLocations.getString(i));
				}
			}
			config.version = Bet365Utilities.versionToLong(json.getString("version"), "\\.", 4);
		}
		catch (JSONException ex) {
			config = null;
		}
		return config;
	}

	public static Configuration fromSharedPreferences(Context context) {
		String prefsValue = PreferencesHelper.getStringPreference(context, ConfigurationManager.PREFERENCES_CONFIG_KEY, "");
		return fromJsonString(prefsValue);
	}

	public void addDownloadUrl(String downloadUrlString) {
		if (this.downloadUrls == null) {
			this.downloadUrls = new ArrayList();
		}
		downloadUrls.add(downloadUrlString);
	}

	public List getDownloadUrls() {
		return downloadUrls;
	}

	public long getVersion() {
		return version;
	}

}
