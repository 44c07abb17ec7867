/*
 * Reports a geofence exit by sending a DELETE to the region-services server and delivers the
 * parsed JSON reply as a TransitionMessage to a listener. doInBackground takes the region id from
 * param[0] and formats it with the server URL, user id and devhid from RegionServicesManager. It
 * connects over HTTPS with the context from createSSLContext, reads the whole body and builds the
 * message. onPostExecute passes the result to the listener on the UI thread, with no follow-up
 * request.
 */
package com.quarero.regionservices.geofence;

import android.os.AsyncTask;
import android.util.Log;

import com.quarero.regionservices.RegionServicesManager;
import com.quarero.regionservices.TransitionMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class GeofenceExitingTask extends AsyncTask<String, Void, TransitionMessage> {
	/**
	 * Order is base URL, region id, user id, devhid; base "B", region "r1", user "u", devhid "d"
	 * give "Br1?userid=u&devhid=d".
	 */
	private static final String URL_PATTERN = "%1$s%2$s?userid=%3$s&devhid=%4$s";
	private static final String JSON_PATTERN = "{\"uuid\":\"%2$s\",\"major_number\":\"%3$s\",\"minor_number\":\"%4$s\",\"userid\":\"%1$s\"}";
	/**
	 * Optional; null means the result is dropped.
	 */
	private RegionServicesManager.RegionTransitionServiceListener regionTransitionServiceListener;

	/*
	 * provide listener for callback result
	 */

	public GeofenceExitingTask(RegionServicesManager.RegionTransitionServiceListener transitionServiceListener) {

		this.regionTransitionServiceListener = transitionServiceListener;
	}

	protected TransitionMessage doInBackground(String... param) {
		HttpsURLConnection urlConnection = null;
		InputStream in = null;
		BufferedInputStream buffIn = null;
		BufferedReader reader = null;
		try {
			String region_id = param[0];

			String server_url = String.format(URL_PATTERN, RegionServicesManager.getServerUrl(), region_id, RegionServicesManager.getUserId(), RegionServicesManager.getDevhid());
			Log.i(getClass().getName(), "server_url:" + server_url);
			URL url = new URL(server_url);
			// Throws ClassCastException for a non-https URL, which the catch turns into an empty
			// message.
			urlConnection = (HttpsURLConnection) url.openConnection();
			SSLContext ctx = createSSLContext();
			if (ctx != null) {
				urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
			}
			// Milliseconds: 10 s read, 15 s connect.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("DELETE");
			urlConnection.setDoInput(true);

			in = urlConnection.getInputStream();
			buffIn = new BufferedInputStream(in);
			reader = new BufferedReader(new InputStreamReader(buffIn, "UTF-8"));
			StringBuilder sbOutput = new StringBuilder();
			// Lines are concatenated without separators, since readLine drops terminators.
			String line = reader.readLine();
			while (line != null) {
				sbOutput.append(line);
				line = reader.readLine();
			}

			/*
			 * get response from server
			 */

			String config_content = sbOutput.toString();
			Log.i(getClass().getName(), "Exiting message from server:" + config_content);
			JSONObject jsonRootObject = new JSONObject(config_content);
			return new TransitionMessage(jsonRootObject);

		} catch (Exception e) {
			e.printStackTrace();
			// Failures of any step return an empty TransitionMessage rather than null.
			return new TransitionMessage();
		} finally {
			try {

				if (in != null) {
					in.close();
				}
				if (buffIn != null) {
					buffIn.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Null on failure leaves the connection with its default socket factory.
	 */
	private SSLContext createSSLContext() {
		SSLContext sc = null;

		try {
			sc = SSLContext.getInstance("TLS");

			// default key and trust managers, so server certificates are validated
			sc.init(null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			sc = null;
		}
		return sc;
	}

	protected void onPostExecute(TransitionMessage result) {
		if (regionTransitionServiceListener != null) {
			regionTransitionServiceListener.messageReady(result);
		}
	}
}
