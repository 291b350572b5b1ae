/*
 * Builds HttpURLConnection objects that are not yet connected, each with a method, a content type,
 * input enabled and a read timeout, ready to hand to an HttpTask.
 */
package com.elleTia.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebConnection {
	
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	public static final String HTTP_JSON = "application/json";
	public static final String HTTP_PLAIN = "text/plain";
	
	/**
	 * Read timeouts in milliseconds: 10 s for ordinary requests and 30 s for long polls.
	 */
	public static final int READ_TIMEOUT = 10000;
	public static final int LONGPOLL_TIMEOUT = 30000;
	
	public static HttpURLConnection openConnection(String url, String method, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", contentType);
		connection.setDoInput(true);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}
	
	/**
	 * Always uses POST with a plain-text content type; output is not enabled here, so sending a
	 * body needs setDoOutput, which HttpTask.postBody sets.
	 */
	public static HttpURLConnection openLongPollConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(HTTP_POST);
		connection.setRequestProperty("Content-Type", HTTP_PLAIN);
		connection.setDoInput(true);
		connection.setReadTimeout(LONGPOLL_TIMEOUT);
		return connection;
	}

}
