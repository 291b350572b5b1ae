/*
 * Parses the manifest JSON into entries for four known section keys and saves the raw JSON and the
 * parse time in preferences. That saved time decides when a refresh is due.
 * loadManifestMapFromStore parses the stored copy through the same path, which also rewrites the
 * stored time.
 */
package com.elleTia.manifest;

import android.content.Context;

import com.elleTia.sharedpreferences.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Bet365ManifestMap {

	public static final String MANIFEST_CONFIG_KEY = "CONFIG";
	public static final String MANIFEST_URLALLOWED_KEY = "EXTURL";
	public static final String MANIFEST_PUBLISHER_KEY = "PUBLISHER";
	public static final String MANIFEST_URLCONFIG_KEY = "URLCONFIG";
	
	public static final String MANIFEST_MAP_KEY = "MANIFEST_MAP";
	public static final String MANIFEST_LAST_UPDATE = "MANIFEST_LAST_UPDATE";
	
	public static final String[] mManifestKeys =
		new String[] {MANIFEST_CONFIG_KEY, MANIFEST_URLALLOWED_KEY,
		MANIFEST_PUBLISHER_KEY, MANIFEST_URLCONFIG_KEY};
	
	/**
	 * Maps each section key to its Bet365Manifest; a key with no valid entry is left out.
	 */
	private Map manifests;
	
	private Bet365ManifestMap() {
		manifests = new HashMap();
	}
	
	public static Bet365ManifestMap fromJsonString(Context context, String json,
			String manifestUrl) {
		Bet365ManifestMap map = null;
		
		try {
			map = new Bet365ManifestMap();
			JSONObject rootJson = new JSONObject(json);
			// When manifestURL is absent, the given URL is added and the JSON is serialized again,
			// so the stored copy carries it.
			if (rootJson.has("manifestURL")) {
				rootJson.getString("manifestURL");
			}
			else {
				rootJson.put("manifestURL", manifestUrl);
				json = rootJson.toString();
			}
			for (String key : mManifestKeys) {
				if (rootJson.has(key)) {
					// A key whose value is not a JSON object throws here, which makes the whole
					// result null.
					JSONObject json2 = rootJson.getJSONObject(key);
					Bet365Manifest manifest = Bet365Manifest.fromJsonObject(json2, manifestUrl);
					if (manifest != null) {
						map.manifests.put(key, manifest);
					}
				}
			}
			
			PreferencesHelper.setStringPreference(context, MANIFEST_MAP_KEY, json);
			PreferencesHelper.setLongPreference(context, MANIFEST_LAST_UPDATE,
					System.currentTimeMillis());
		
		} catch (JSONException e) {
			map = null;
		}
		
		return map;
	}
	
	public static Bet365ManifestMap loadManifestMapFromStore(Context context) {
		String json = PreferencesHelper.getStringPreference(context, MANIFEST_MAP_KEY, null);
		if (json == null) {
			return null;
		}
		return fromJsonString(context, json, null);
	}
	
	public static boolean manifestRequiresRefresh(Context context) {
		long lastUpdate = PreferencesHelper.getLongPreference(context,
				MANIFEST_LAST_UPDATE, 0);
		// A refresh is due when nothing has been stored (time 0), or when a map is stored and at
		// least 3,600,000 ms (one hour) have passed; a stored time with no stored map is not due.
		return lastUpdate == 0 || 
			(PreferencesHelper.containsKey(context, MANIFEST_MAP_KEY) &&
			(System.currentTimeMillis() - lastUpdate >= 1000 * 60 * 60));
	}
	
	public Bet365Manifest manifestForKey(String key) {
		Bet365Manifest result = null;
		if (manifests.containsKey(key)) {
			result = (Bet365Manifest) manifests.get(key);
		}
		
		return result;
	}
}
