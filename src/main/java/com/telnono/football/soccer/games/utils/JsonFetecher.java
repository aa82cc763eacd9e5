/*
 * Wraps Utils.readJson in an AsyncTask. onPreExecute shows an optional progress dialog on the main
 * thread. doInBackground performs the request on a worker thread and hands any non-null body to
 * onBackgroundProcess. onPostExecute closes the dialog and sends the same string to onApiResult,
 * or calls onTimeOut when the body is null. The execute arguments are a URL and an optional token,
 * and the listener must be set before execute is called.
 */
package com.telnono.football.soccer.games.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Runs one HTTP request off the UI thread and reports back through ApiResultListener. With a null
 * context, no progress dialog or toast is shown.
 */
public class JsonFetecher extends AsyncTask<String, Void, String> {
	Context mContext;
	private ProgressDialog dialog;
	/**
	 * Controls only whether the dialog is shown; onPostExecute cancels any dialog that exists
	 * either way.
	 */
	boolean isShown = true;
	private ApiResultListener apiResult;
	private Bundle parameters = null;
	/**
	 * Matched case-insensitively in Utils.getMethod against "get", "post" and "delete".
	 */
	private String method = "get";
	private boolean showTimeOut = true;

	public JsonFetecher(Context context, String method, Bundle parameters) {
		this.mContext = context;
		this.method = method;
		if (context == null) {
			this.dialog = null;
		} else {
			this.dialog = new ProgressDialog(context);
			this.dialog.setMessage("Loading ...");
		}
		this.parameters = parameters;
	}

	public JsonFetecher(Context context, String method, Bundle parameters,
			String msg) {
		this.mContext = context;
		this.method = method;
		if (context == null) {
			this.dialog = null;
		} else {
			this.dialog = new ProgressDialog(context);
			this.dialog.setMessage(msg);
		}
		this.parameters = parameters;
	}

	public JsonFetecher(Context context, String method, Bundle parameters,
			boolean isShown) {
		this.isShown = isShown;
		this.mContext = context;
		this.method = method;
		if (context == null) {
			this.dialog = null;
		} else {
			this.dialog = new ProgressDialog(context);
			this.dialog.setMessage("Loading ...");
		}
		this.parameters = parameters;
	}

	public JsonFetecher(Context context, String method, Bundle parameters,
			boolean isShown, boolean showTimeOut) {
		this.isShown = isShown;
		this.mContext = context;
		this.method = method;
		if (context == null) {
			this.dialog = null;
		} else {
			this.dialog = new ProgressDialog(context);
			this.dialog.setMessage("Loading ...");
		}
		this.parameters = parameters;
		this.showTimeOut = showTimeOut;
	}

	/**
	 * Call this before execute, because doInBackground and onPostExecute use the listener without
	 * checking for null.
	 */
	public void setOnApiLIstner(ApiResultListener onApiCompleted) {
		this.apiResult = onApiCompleted;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (dialog != null && isShown) {
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(String... args) {
		String json = null;
		// With exactly two arguments, the second is sent after "Basic " in the Authorization
		// header. With any other count, only the first is used and the token is empty.
		if (args.length == 2) {
			json = Utils.readJson(args[0], args[1], parameters, method);
		} else {
			json = Utils.readJson(args[0], "", parameters, method);
		}
		if (json == null) {
			return null;
		} else {
			// This runs on the worker thread before onPostExecute, so the listener can do slow
			// work here; onApiResult later receives the same string on the main thread.
			apiResult.onBackgroundProcess(json);
		}
		return json;
	}

	@Override
	protected void onPostExecute(String json) {
		try {
			if (dialog != null) {
				dialog.cancel();
			}
		} catch (Exception e) {
		}
		// A null body means the request failed, and it is reported as a timeout.
		if (json == null) {
			if (showTimeOut && mContext != null) {
				Toast.makeText(mContext, "No Internet!", Toast.LENGTH_LONG)
						.show();
			}
			// Unlike onApiResult, this call is not wrapped in try, so an exception from the
			// listener propagates.
			apiResult.onTimeOut();
		} else {
			try {
				// Listener exceptions are printed and swallowed so that super.onPostExecute still
				// runs.
				apiResult.onApiResult(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(json);
	}
}
