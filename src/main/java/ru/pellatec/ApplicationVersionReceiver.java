/*
 * Looks up the published version name of the app through an HTTP JSON service and reports it only
 * once that release is old enough. getRemoteApplicationVersion drives the chain:
 * getApplicationMetaData downloads the raw body, getVersionInformation parses the "version" name
 * and the "published" date, and the day difference is checked against
 * MINIMUM_DAYS_SINCE_UPDATE_COUNT. Every failure path ends in null for the caller: a non-200
 * status, an I/O error, a blank body, an unparseable date or any exception.
 */
package ru.pellatec;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationVersionReceiver {

    /**
     * Only this status reads the body; any other status falls through to the empty-string result.
     */
    private static final int STATUS_OK = 200;
    /**
     * Timeouts are in milliseconds: 3 s of socket inactivity while reading, and 5 s to connect.
     */
    private static final int TIMEOUT_SOCKET = 3000;
    private static final int TIMEOUT_CONNECTION = 5000;
	private static final String VERSION = "version";
	private static final String PUBLISHED = "published";
	private static final String SERVICE_URI = "https://androidquery.appspot.com/api/market?app=ru.pellatec";
	/**
	 * Parses long US-style dates such as "January 5, 2015" into the publish timestamp.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateInstance (DateFormat.LONG, Locale.US);

	private static final int MINIMUM_DAYS_SINCE_UPDATE_COUNT = 2; // days that must pass after a release before its version is reported

	public String getRemoteApplicationVersion(Context context) {
		try {
			ApplicationVersionInformation versionInfo = getVersionInformation(context);
			if (versionInfo != null) {
				// The comparison is strict, so 2.5 days qualifies but exactly 2.0 days returns
				// null and waits for a later call.
				if (getNumberOfDaysPassedSinceUpdateWasReleased(versionInfo.getTime()) > MINIMUM_DAYS_SINCE_UPDATE_COUNT) {

					// The day count is recomputed here with a fresh current time, so the logged
					// value can differ slightly from the one just tested.
					Log.i("4geo", String.format("Days passed since update was released: %.2f", getNumberOfDaysPassedSinceUpdateWasReleased(versionInfo.getTime())));

					return versionInfo.getName();
				}
			}
		} catch (Exception ex) {
			// JSON errors thrown by getVersionInformation also land here, so callers see null
			// rather than an exception.
			Log.w("4geo", "An error occured during getting remote application version", ex);
		}
		return null;
	}

	/**
	 * Returns a fractional day count, the day value of now minus the day value of the release
	 * time, both converted by TimeToolKit.
	 */
	private double getNumberOfDaysPassedSinceUpdateWasReleased(long updateReleasedTime) throws JSONException {
		long currentTime = System.currentTimeMillis();

		return TimeToolKit.timeToDays(currentTime) - TimeToolKit.timeToDays(updateReleasedTime);
	}

	/**
	 * A blank body gives null, and an unparseable date gives null. Malformed JSON or a missing
	 * "published" or "version" key throws JSONException to the caller.
	 */
	private ApplicationVersionInformation getVersionInformation(Context context) throws JSONException {
		String applicationMetaData = getApplicationMetaData();
		if (!StringUtils.isBlank(applicationMetaData)) {
			JSONObject jsonObject = new JSONObject(applicationMetaData);

			try {
				Date publishDate = dateFormat.parse(jsonObject.getString(PUBLISHED));
				// The publish time in epoch milliseconds becomes the time part of the version
				// information, and is later compared with the current time.
				long version = publishDate.getTime();
				return new ApplicationVersionInformation(jsonObject.getString(VERSION), version);
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the response body with lines joined and terminators dropped, which is enough for
	 * JSON, or "" on a non-200 status or a protocol or I/O failure.
	 */
	private String getApplicationMetaData() {
		BufferedReader bufferedReader = null;

		try {
			HttpGet request = new HttpGet(SERVICE_URI);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpResponse response = httpclient.execute(request);

			if (response.getStatusLine().getStatusCode() == STATUS_OK) {
                StringBuilder stringBuilder = new StringBuilder();
                InputStream content = response.getEntity().getContent();
                bufferedReader = new BufferedReader(new InputStreamReader(content));
                String line;
                while((line = bufferedReader.readLine()) != null){
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            }
		} catch (ClientProtocolException ignored) {
		} catch (IOException ignored) {
		} finally {
			// Closing the reader also closes the entity's content stream underneath it.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ignored) {
					return "";
				}
			}
		}

		return "";
	}
}
