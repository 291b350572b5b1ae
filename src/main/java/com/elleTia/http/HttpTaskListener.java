/*
 * Callback for an HttpTask that has finished or been cancelled, called on the main thread.
 */
package com.elleTia.http;

public interface HttpTaskListener {

	public void onTaskComplete(boolean success, int responseCode, Object result);
	
	public void onTaskCancelled();

}
