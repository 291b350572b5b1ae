/*
 * Starts a task that fetches the manifest, either from the bundled asset or from the web, and
 * passes the caller's listener to it. Each call creates a new task, because an AsyncTask can run
 * only once, and replaces the task held in the field.
 */
package com.elleTia.manifest;

import android.content.Context;

import com.elleTia.applicationmanager.ApplicationManager;
import com.elleTia.http.HttpTaskListener;
import com.elleTia.http.WebConnection;
import com.elleTia.utilities.Bet365Utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class ManifestService {
	
	private Context context;
	
	private ManifestTask task;
	private HttpTaskListener listener = null;

	public ManifestService(Context context) {
		this.context = context;
	}
	
	public static String getManifestUrl(Context context) {
		String url;
		
		if (ApplicationManager.isUseDirectUrl(context)) {
			String hostName = Bet365Utilities.getHostPortionOfUrl(
					ApplicationManager.directUrl(context));
			url = String.format(Locale.UK,
					"https://%s/AppConfig/android/manifest.appconfig", hostName);
		}
		else {
			url = "https://mobile.assets-cache.example/AppConfig/android/manifest.appconfig";
		}
		
		return url;
	}
	
	public void retrieveManifestFromAssets() {
		String filename = "manifest.appconfig";
		task = new ManifestTask(this, context, filename);
		task.setHttpTaskListener(listener);
		task.execute(new String[0]);
	}
	
	/**
	 * Opening the connection can throw before any task starts, which leaves the previous task in
	 * place.
	 */
	public void retrieveManifestFromWeb() throws IOException {
		String url = getManifestUrl(context);
		HttpURLConnection connection = WebConnection
				.openConnection(url, WebConnection.HTTP_GET, WebConnection.HTTP_JSON);
		task = new ManifestTask(this, context, connection);
		task.setHttpTaskListener(listener);
		task.execute(new String[0]);
	}

	public void setHttpTaskListener(HttpTaskListener listener) {
		this.listener = listener;
		// Passing the listener on to a task that is already running lets a listener set late still
		// receive the result.
		if (task != null) {
			task.setHttpTaskListener(this.listener);
		}
	}
}
