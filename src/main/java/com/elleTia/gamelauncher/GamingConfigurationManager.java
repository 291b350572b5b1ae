/*
 * Starts a background load of the gaming configuration from a local file or an HTTP GET, creating
 * a new GamingConfigurationLoaderTask for each load. setHttpTaskListener must be called before
 * loading to take effect, because the listener is handed to the task when it is created.
 */
package com.elleTia.gamelauncher;

import android.content.Context;

import com.elleTia.http.HttpTaskListener;
import com.elleTia.http.WebConnection;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GamingConfigurationManager
{
    private Context context;
    private HttpTaskListener listener = null;
    /**
     * Holds only the most recent task; each load replaces it.
     */
    private GamingConfigurationLoaderTask loader;

    public GamingConfigurationManager(Context context)
    {
        this.context = context;
    }

    public void loadLocalFile(String filename)
    {
        loader = new GamingConfigurationLoaderTask(this, context, filename);
        loader.setHttpTaskListener(listener);
        loader.execute(new String[]{});
    }

    /**
     * Opens the connection on the calling thread; if that throws IOException, no task is started.
     */
    public void loadRemoteFile(String url) throws IOException
    {
        String method = "GET";
        String mimeType = "text/plain";
        HttpURLConnection conn = WebConnection.openConnection(url, method, mimeType);

        loader = new GamingConfigurationLoaderTask(this, context, conn);

        loader.setHttpTaskListener(listener);
        loader.execute(new String[]{});
    }

    public void setHttpTaskListener(HttpTaskListener listener)
    {
        this.listener = listener;
    }
}
