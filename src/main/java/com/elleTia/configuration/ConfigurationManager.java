/*
 * Starts loading the app configuration by creating a ConfigDownloadTask and executing it, given
 * either a GET connection to a URL or a local path. It also reads back the configuration stored in
 * preferences under "appConfig". The manager keeps the latest task so that a listener set after a
 * load has started is still passed to it.
 */
package com.elleTia.configuration;

import android.content.Context;

import com.elleTia.http.HttpTaskListener;
import com.elleTia.http.WebConnection;
import com.elleTia.sharedpreferences.PreferencesHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ConfigurationManager {

	public final static String PREFERENCES_CONFIG_KEY = "appConfig";

	private ConfigDownloadTask downloadTask = null;
	private Context context = null;
	private HttpTaskListener listener = null;

	public ConfigurationManager(Context context) {
		super();
		this.context = context;
	}

	public void setHttpTaskListener(HttpTaskListener listener) {
		this.listener = listener;
		if (this.downloadTask != null) {
			this.downloadTask.setHttpTaskListener(this.listener);
		}
	}
	
	public void downloadConfigFile(String downloadUrl, String downloadPath) throws IOException {
		HttpURLConnection urlConn = WebConnection.openConnection(downloadUrl, "GET", "text/plain");
		downloadTask = new ConfigDownloadTask(this, this.context, urlConn);
		downloadTask.setHttpTaskListener(this.listener);
		downloadTask.execute();
	}

	public void loadLocalFile(String configPath, String downloadPath) {
		downloadTask = new ConfigDownloadTask(this, this.context, configPath);
		downloadTask.setHttpTaskListener(this.listener);
		downloadTask.execute();		
	}

    /**
     * Yields -1, the same value an unparsed Configuration holds, when nothing is stored or the
     * stored JSON cannot be parsed.
     */
    public static long getCurrentConfigVersion(Context context, String downloadPath) {
    	long retVal = -1;
    	Configuration config = getStoredConfiguration(context);
    	if (config != null) {
    		retVal = config.getVersion();
    	}
    	return retVal;
    }
    
    /**
     * With a null default, an absent preference skips parsing and returns null directly.
     */
    public static Configuration getStoredConfiguration(Context context) {
    	Configuration retVal = null;
    	String config = PreferencesHelper.getStringPreference(context, PREFERENCES_CONFIG_KEY, null);
    	if (config != null) {
    		retVal = Configuration.fromJsonString(config);
    	}
    	return retVal;
    }

}
