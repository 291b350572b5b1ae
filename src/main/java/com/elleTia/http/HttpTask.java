/*
 * Runs one HTTP exchange on a background thread and reports it on the main thread. doInBackground
 * calls getResponse, which reads the status code, checks it with responseCodeOk and reads either
 * the body or the error body into a string. onPostExecute then passes the success flag, the code
 * and that string to the listener. The protected fields carry this state between the steps for
 * subclasses.
 */
package com.elleTia.http;

import android.content.Context;
import android.os.AsyncTask;

import com.elleTia.utilities.Bet365Utilities;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class HttpTask extends AsyncTask<String, Void, Object> {
	
	protected Context mContext;
	protected String mResponse;
	protected String mStringEncoding = "UTF-8";
	protected int mResponseCode;
	protected boolean mSuccess;
	protected String mMessage;
	protected HttpURLConnection mConnection;
	protected HttpTaskListener mHttpTaskListener = null;
	protected String mBody = null;

	public HttpTask(Context context, HttpURLConnection connection) {
		mContext = context;
		mConnection = connection;
	}
	
	/**
	 * The listener can be set at any time before the task completes, because onPostExecute and
	 * onCancelled read the field only then.
	 */
	public void setHttpTaskListener(HttpTaskListener listener) {
		mHttpTaskListener = listener;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if (mHttpTaskListener != null) {
			mHttpTaskListener.onTaskCancelled();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (mHttpTaskListener != null) {
			mHttpTaskListener.onTaskComplete(mSuccess, mResponseCode, result);
		}
	}

	@Override
	protected Object doInBackground(String... core) {
		Object result = null;
		
		try {
			getResponse();
			result = mSuccess ? mResponse : mMessage;
		} catch (IOException e) { }
		
		return result;
	}

	/**
	 * Accepts 200 to 299, so 204 passes while 301 and 404 fail.
	 */
	protected boolean responseCodeOk() {
		return mResponseCode >= HttpURLConnection.HTTP_OK && mResponseCode < HttpURLConnection.HTTP_MULT_CHOICE;
	}
	
	protected String streamToString(InputStream is) throws IOException {
		return Bet365Utilities.encodedStringFromStream(is, mStringEncoding);
	}
	
	/**
	 * Must run before getResponse, because reading the status code sends the request; mBody is
	 * always written as UTF-8, whatever mStringEncoding holds.
	 */
	protected void postBody() throws IOException {
		mConnection.setDoOutput(true);
		OutputStream output = mConnection.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		writer.write(mBody);
		writer.flush();
		writer.close();
	}

	protected void getResponse() throws IOException {
		mResponseCode = mConnection.getResponseCode();
		mSuccess = responseCodeOk();
		if (mSuccess) {
			mResponse = streamToString(mConnection.getInputStream());			
		}
		else {
			mMessage = streamToString(mConnection.getErrorStream());
		}
	}	
	
	

}
