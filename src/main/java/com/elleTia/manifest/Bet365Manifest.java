/*
 * Holds one manifest entry's version and relative URL, and resolves that URL against the current
 * manifest location.
 */
package com.elleTia.manifest;

import android.content.Context;

import com.elleTia.utilities.Bet365Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Bet365Manifest {

	private long version;
	private String url;
	private String manifestUrl;
	private String fileUrl;
	
	public Bet365Manifest(long version, String url, String manifestUrl) {
		this.version = version;
		this.url = url;
		this.manifestUrl = manifestUrl;
	}
	
	public static Bet365Manifest fromJsonObject(JSONObject json, String manifestUrl) {
		Bet365Manifest manifest = null;
		
		try {
			// A missing VER or URL throws JSONException, and the method then returns null.
			long version = Bet365Utilities.versionToLong(json.getString("VER"), "\\.", 4);
			String url = json.getString("URL");
			manifest = new Bet365Manifest(version, url, manifestUrl);
		} catch (JSONException e) { }
		
		return manifest;
	}
	
	public String getUrl() {
		return url;
	}
	
	public long getVersion() {
		return version;
	}
	
	public String getFileUrl(Context context) {
		manifestUrl = ManifestService.getManifestUrl(context);
		if (manifestUrl != null && manifestUrl.length() > 0) {
			int pos = manifestUrl.lastIndexOf("/");
			if (pos != -1) {
				if (!url.startsWith("/")) {
					pos += 1;
				}
				fileUrl = manifestUrl.substring(0, pos) + url;
			}
		}
		return fileUrl;
	}
	
}
