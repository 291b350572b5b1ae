/*
 * Follows the same flow as the app configuration manager, but for the country URL configuration.
 * It opens a GET connection or takes a local path, builds a UrlConfigDownloadTask, hands it the
 * listener and the current country code, and executes it. The stored copy is read from preferences
 * under "urlConfig" and parsed for a given country code.
 */
package com.elleTia.configuration;

import android.content.Context;

import com.elleTia.http.HttpTaskListener;
import com.elleTia.http.WebConnection;
import com.elleTia.sharedpreferences.PreferencesHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UrlConfigManager {

	public final static String PREFERENCES_CONFIG_KEY = "urlConfig";

	private UrlConfigDownloadTask downloadTask = null;
	private Context context = null;
	private HttpTaskListener listener = null;

	public UrlConfigManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The task is kept in a field so that a listener set after downloadConfigFile or loadLocalFile
	 * still reaches it.
	 */
	public void setHttpTaskListener(HttpTaskListener listener) {
		this.listener = listener;
		if (this.downloadTask != null) {
			this.downloadTask.setHttpTaskListener(this.listener);
		}
	}
	
	public void downloadConfigFile(String downloadUrl, String currentCountryCode) throws IOException {
		HttpURLConnection urlConn = WebConnection.openConnection(downloadUrl, "GET", "text/plain");
		downloadTask = new UrlConfigDownloadTask(this, this.context, urlConn);
		downloadTask.setHttpTaskListener(this.listener);
		// The country code must be set before execute so that the task has it when it runs.
		downloadTask.setCurrentCountryCode(currentCountryCode);
		downloadTask.execute();
	}

	public void loadLocalFile(String configPath, String currentCountryCode) {
		downloadTask = new UrlConfigDownloadTask(this, this.context, configPath);
		downloadTask.setHttpTaskListener(this.listener);
		downloadTask.setCurrentCountryCode(currentCountryCode);
		downloadTask.execute();		
	}

    /**
     * Returns null when nothing is stored under the key or when UrlConfig rejects the JSON.
     */
    public static UrlConfig getStoredConfiguration(Context context, String currentCountryCode) {
    	UrlConfig retVal = null;
    	String config = PreferencesHelper.getStringPreference(context, PREFERENCES_CONFIG_KEY, null);
    	if (config != null) {
    		retVal = UrlConfig.fromJsonString(config, currentCountryCode);
    	}
    	return retVal;
    }

}
