/*
 * Callbacks for JsonFetecher: the body on the worker thread, the body on the main thread, or a
 * failure.
 */
package com.telnono.football.soccer.games.utils;

public interface ApiResultListener {
	public void onApiResult(String response); 
	public void onBackgroundProcess(String response);
	public void onTimeOut();
}
