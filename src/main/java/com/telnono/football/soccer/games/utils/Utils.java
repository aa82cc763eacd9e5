/*
 * Static helpers shared by the app. readJson builds a request through getMethod, which uses
 * getNameValueList for GET query strings and getNameValueEntity for POST bodies, and it returns
 * the body or null. The parse helpers convert org.json values into objects through one shared Gson
 * instance. A single static ProgressDialog is shared by both showDialog overloads and hideDialog,
 * so hideDialog closes only the dialog created most recently. The remaining helpers check
 * connectivity, build view intents and read device details.
 */
package com.telnono.football.soccer.games.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String[] PACKAGES = { "SMS", "CALLS", "INTERNET" };
	public static String[] IMG_IDS = { "more_icon", "info_icon",
			"fb_login_icon" };
	public static final String APP_PREFERENCE = "com.calroro.tvapp";

	public static final String FBID = "user.fb.id";
	static final String NAME = "user.fb.name";
	static final String PICTURE = "user.fb.picture";
	static final String LOCATION = "location";
	public static final String PERMISSIONS = "user_location";
	public static final String DATA_UPDATED = "com.calroro.main.data";
	public static final int ACTIVITY_SSO = 1002;

	public static final String iconsLink = "http://www.games-provider.example/api/games/basketimgs/";
	/**
	 * Holds only the latest dialog from either showDialog overload, and hideDialog clears it to
	 * null.
	 */
	private static ProgressDialog dialog;
	public static int INTERNET_REFRESH_TIME = 60000;
	public static String BLOCKED_SMS = "BlockedSMS";
	public static String SMS_TOONS = "SMSToon";

	protected final static Object BR_FACEBOOK_REGISTER = "facebook.auth";
	protected final static Object MSG_REVEIVED = "msg.received";

	/**
	 * A Gson instance with default settings, reused by parseJson and therefore by every
	 * parseFromJson variant.
	 */
	static Gson gson = new GsonBuilder().create();
	public static final String HOME_INDEX = "home.index";
	public static final String COUNTRY_CODE = "country_code";
	public static final String COUNTRY_SELECTED = "country_selected";
	public static final String fileName = "topbasketgames";
	public static final String IS_ICON_CREATED = "is_icon_created";
	public static final String DB_VERSION = "db_version";

	public static void showDialog(Context context, String msg) {
		// A call while the last dialog is still held replaces it with a new, non-cancelable dialog
		// from ProgressDialog.show.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog = ProgressDialog.show(context, "", msg, false);
		}
	}

	/**
	 * getPackageInfo throws when the named package is not installed. That sends control to the
	 * catch, so the intent opens the web profile URL instead of the app's custom scheme.
	 */
	public static Intent getOpenFacebookIntent(Context context, String id) {
		Intent intent;
		try {
			context.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
					+ id));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/" + id));
		}

		return intent;
	}

	/**
	 * Returns at once without waiting for the user. When offline, it also shows a dialog whose
	 * buttons cast context to Activity, so context must be an Activity.
	 */
	public static boolean checkInternetConnection(final Context context) {

		boolean bRet = isOnline(context);
		if (!bRet) {
			new AlertDialog.Builder(context)
					.setTitle("Network")
					.setMessage("No internet connection!")
					.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens Wi-Fi settings, and the result comes back to the
									// activity's onActivityResult with request code 2222.
									Intent intent = new Intent(
											Settings.ACTION_WIFI_SETTINGS);
									((Activity) context).startActivityForResult(
											intent, 2222);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((Activity) context).finish();
								}
							}).show();
		}
		return bRet;
	}

	/**
	 * Behaves like the two-argument showDialog, but both branches apply isCancleable instead of
	 * forcing the dialog to be non-cancelable.
	 */
	public static void showDialog(Context context, String msg,
			boolean isCancleable) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(msg);
			dialog.setCancelable(isCancleable);
			dialog.show();
		} else {
			dialog = ProgressDialog.show(context, "", msg, false, isCancleable);
		}
	}

	public static void hideDialog() {
		if (dialog != null) {
			// dismiss releases the window, and the next showDialog builds a new dialog.
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws. The
	 * catch turns that into a null return, so callers must handle null.
	 */
	public static Drawable getImage(Context context, String fileName) {

		Drawable d = null;
		try {
			d = context.getResources().getDrawable(
					context.getResources().getIdentifier(fileName, "drawable",
							context.getPackageName()));
		} catch (Exception e) {
		}

		return d;
	}

	/**
	 * Requires both available and connected on Wi-Fi or mobile, so a network that is still
	 * connecting counts as offline.
	 */
	public static boolean isOnline(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((wifi != null && wifi.isAvailable() && wifi.isConnected())
				|| (mobile != null && mobile.isAvailable() && mobile
						.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks mobile only and accepts connected-or-connecting, so it can return true before data is
	 * usable.
	 */
	public static boolean isOnlineMobile(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((mobile != null && mobile.isConnectedOrConnecting())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The cast is unchecked. T comes from the call site, so a mismatch with className fails at the
	 * caller's assignment, not here.
	 */
	public static <T> T parseJson(String json, Class<?> className) {
		return (T) gson.fromJson(json, className);
	}

	public static String getCurrentDate() {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		// It produces a zero-padded year-month-day in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	public static String getBase64Encoded(String FBUserName, String FBPassword) {
		// Concatenation turns null into "null". For example, ("a", "b") encodes "a:b".
		String s = FBUserName + ":" + FBPassword;

		String byte64 = null;
		try {
			// NO_WRAP keeps the result on one line, so it can be passed as readJson's token and
			// sent after "Basic ". It is null only if UTF-8 is unsupported.
			byte64 = Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return byte64;
	}

	public static ArrayList<Object> parseFromJson(String arrayTxt,
			JSONObject obj, Class<?> className) {
		/** Deserialize json into array elements */

		JSONArray list = null;
		try {
			// A missing key or a non-array value is caught here. The list stays null, the loop
			// runs zero times, and an empty list is returned.
			list = obj.getJSONArray(arrayTxt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<Object> arrList = new ArrayList<Object>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject jobj = list.optJSONObject(i);
			// Each element is turned back into text and parsed by Gson, so fields follow Gson's
			// name matching.
			arrList.add(parseJson(jobj.toString(), className));
		}

		return arrList;
	}

	public static ArrayList<Object> parseFromJson(JSONArray list,
			Class<?> className) {
		/** Deserialize json into array elements */
		ArrayList<Object> arrList = new ArrayList<Object>();
		// Same conversion as the overload above, but without a null guard, so list must be
		// non-null.
		for (int i = 0; i < list.length(); i++) {
			JSONObject jobj = list.optJSONObject(i);
			arrList.add(parseJson(jobj.toString(), className));
		}

		return arrList;
	}

	public static ArrayList<Object> parseFromJsonObject(String objectTxt,
			JSONObject obj, Class<?> className) {
		/** Deserialize a json object into a single-element list */

		JSONObject jobj = null;
		try {
			// A missing key or a non-object value leaves jobj null, and the method returns an
			// empty list instead of a one-element list.
			jobj = obj.getJSONObject(objectTxt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<Object> arrList = new ArrayList<Object>();
		if (jobj != null) {
			arrList.add(parseJson(jobj.toString(), className));
		}

		return arrList;
	}

	public static String readJson(String url, String token, Bundle params,
			String method) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();

		HttpUriRequest methodType;
		// Parameters become a query string only for GET with a non-null Bundle. For example, GET
		// with {q:"a b"} requests url?q=a+b. POST sends the parameters as a form body, and DELETE
		// drops them.
		if (params == null || !method.equalsIgnoreCase("get")) {
			methodType = getMethod(url, token, method, params);
		} else {
			url = url + "?" + getNameValueList(params);
			methodType = getMethod(url, token, method, null);
		}
		// Limits of 30 seconds each for connecting and for waiting on socket reads; an expired
		// limit surfaces as an IOException and returns null.
		HttpConnectionParams.setConnectionTimeout(methodType.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(methodType.getParams(), 30000);

		try {
			HttpResponse response = client.execute(methodType);
			StatusLine statusLine = response.getStatusLine();
			// Only a 200 body is read. Any other status returns null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// Decoded with the platform default charset. readLine strips line breaks, so a
				// body of "a\nb" is returned as "ab".
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e("Failed", "Request Failed");
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns, so each call's client is shut
			// down.
			client.getConnectionManager().shutdown();
		}

		return builder.toString();
	}

	/**
	 * Values are read with getString, and pairs follow the Bundle's key-set order. URLEncodedUtils
	 * form-encodes them, so {q:"a b"} becomes "q=a+b".
	 */
	public static String getNameValueList(Bundle params) {
		Set<String> keys = params.keySet();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String key : keys) {
			nameValuePairs.add(new BasicNameValuePair(key, params
					.getString(key)));
		}
		return URLEncodedUtils.format(nameValuePairs, "utf-8");
	}

	public static HttpUriRequest getMethod(String url, String token,
			String method, Bundle bundle) {
		HttpUriRequest methodType = null;
		// Every branch sends the Authorization header as "Basic " plus token; any other method
		// string leaves methodType null.
		if (method.equalsIgnoreCase("get")) {
			methodType = new HttpGet(url);
			methodType.setHeader("Authorization", "Basic " + token);
		} else if (method.equalsIgnoreCase("post")) {
			HttpPost httppost = new HttpPost(url);
			methodType = httppost;
			methodType.setHeader("Authorization", "Basic " + token);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(
						getNameValueEntity(bundle)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (method.equalsIgnoreCase("delete")) {
			methodType = new HttpDelete(url);
			methodType.setHeader("Authorization", "Basic " + token);
		}
		return methodType;

	}

	private static List<NameValuePair> getNameValueEntity(Bundle params) {
		// A null Bundle gives an empty key set, so a POST with no parameters sends an empty form
		// body.
		Set<String> keys = params == null ? Collections.<String>emptySet() : params.keySet();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String key : keys) {
			nameValuePairs.add(new BasicNameValuePair(key, params
					.getString(key)));
		}

		return nameValuePairs;
	}

	public static String getProviderName(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	public static String getSimSerial(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/**
	 * The bounds are inclusive: (1, 6) calls nextInt(6), which gives 0 to 5, and adding 1 yields 1
	 * to 6. If max is less than min, the bound is not positive and nextInt throws
	 * IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}
}
