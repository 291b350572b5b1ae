/*
 * Gets a stream either from an app asset or from an HTTP connection and passes it to parseStream,
 * then closes the stream and disconnects. The filename constructor selects the asset path and
 * leaves no connection.
 */
package com.elleTia.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class XMLFileDownloadTask extends HttpTask {
	
	protected String mFilename;
	protected boolean mUseLocal = false;

	public XMLFileDownloadTask(Context context, String filename) {
		super(context, null);
		mUseLocal = true;
		mFilename = filename;
	}
	
	public XMLFileDownloadTask(Context context, HttpURLConnection connection) {
		super(context, connection);
	}
	
	@Override
	protected Object doInBackground(String... core) {
		Object result = null;
		
		InputStream is = null;
		try {
			if (mUseLocal) {
				is = getLocalInputStream();
				// Reading an asset gives no status code, so mResponseCode stays 0 and success
				// depends only on getting a stream.
				mSuccess = (is != null);
			}
			else {
				is = getRemoteInputStream();
			}
			if (mSuccess && is != null) {
				result = parseStream(is);
			}
		} catch (IOException e) {
			mSuccess = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
		
		return result;
	}

	protected InputStream getLocalInputStream() throws IOException {
		return mContext.getAssets().open(mFilename);
	}
	
	protected InputStream getRemoteInputStream() throws IOException {
		mResponseCode = mConnection.getResponseCode();
		mSuccess = responseCodeOk();
		return mSuccess ? mConnection.getInputStream() : mConnection.getErrorStream();
	}

	/**
	 * Returns null here, so the task's result is null unless a subclass overrides this method.
	 */
	protected Object parseStream(InputStream is) {
		return null;
	}
}
