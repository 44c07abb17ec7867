/*
 * Sends a PUT to the region-services server when a geofence is entered, and turns the JSON reply
 * into a TransitionMessage that is handed to a listener. doInBackground builds the request URL
 * from the region id in param[0] plus the server URL, user id and devhid read statically from
 * RegionServicesManager. It opens an HTTPS connection using the TLS context from createSSLContext,
 * reads the body and parses it. onPostExecute, on the UI thread, starts a RegionConfigTask for the
 * reported region id and then notifies the listener.
 */
package com.quarero.regionservices.geofence;

import android.os.AsyncTask;
import android.util.Log;

import com.quarero.regionservices.RegionConfigTask;
import com.quarero.regionservices.RegionServicesManager;
import com.quarero.regionservices.TransitionMessage;
import com.quarero.regionservices.json_object.RegionConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class GeofenceEnteringTask extends AsyncTask<String, Void, TransitionMessage> {
	/**
	 * Placeholders are base URL, region id, user id and devhid; base "B", region "r1", user "u",
	 * devhid "d" give "Br1?userid=u&devhid=d", so the base must end where the region id can follow
	 * directly.
	 */
	private static final String URL_PATTERN = "%1$s%2$s?userid=%3$s&devhid=%4$s";
	private static final String JSON_PATTERN = "{\"uuid\":\"%2$s\",\"major_number\":\"%3$s\",\"minor_number\":\"%4$s\",\"userid\":\"%1$s\"}";
	/**
	 * May be null; onPostExecute checks it before calling.
	 */
	private RegionServicesManager.RegionTransitionServiceListener regionTransitionServiceListener;

	/*
	 * provide listener for callback result
	 */

	public GeofenceEnteringTask(RegionServicesManager.RegionTransitionServiceListener transitionServiceListener) {

		this.regionTransitionServiceListener = transitionServiceListener;
	}

	/**
	 * Expects the region id as the first argument; an empty argument array throws inside the try
	 * and yields an empty TransitionMessage.
	 */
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
			// The cast needs an https URL; an http base makes it throw ClassCastException, handled
			// by the catch below.
			urlConnection = (HttpsURLConnection) url.openConnection();
			SSLContext ctx = createSSLContext();
			if (ctx != null) {
				urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
			}
			// Milliseconds: 10 s to read, 15 s to connect.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("PUT");
			urlConnection.setDoInput(true);

			in = urlConnection.getInputStream();
			buffIn = new BufferedInputStream(in);
			reader = new BufferedReader(new InputStreamReader(buffIn, "UTF-8"));
			StringBuilder sbOutput = new StringBuilder();
			// readLine strips line terminators, so the body is joined without newlines, which JSON
			// parsing accepts.
			String line = reader.readLine();
			while (line != null) {
				sbOutput.append(line);
				line = reader.readLine();
			}

			/*
			 * get response from server
			 */

			String config_content = sbOutput.toString();
			Log.i(getClass().getName(), "Entering message from server:" + config_content);
			// A non-JSON or empty body throws here and sends control to the catch branch.
			JSONObject jsonRootObject = new JSONObject(config_content);
			return new TransitionMessage(jsonRootObject);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields an empty message instead of null, so the listener still gets
			// called.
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
	 * Returns null if TLS is unavailable or init fails; the connection then keeps its default
	 * socket factory.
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
		// The sub-region request is started before the listener is notified.
		if(result!=null){
			// get all messages from sub-regions of the region whose entering transition has triggered
			getSubRegion(result.getRegion_id());
		}
		if (regionTransitionServiceListener != null) {
			regionTransitionServiceListener.messageReady(result);
		}
		
	}
	
	/**
	 * Runs a RegionConfigTask with the arguments "2" and the region id; its callback is empty, so
	 * the fetched config is not used here.
	 */
	private void getSubRegion(String region_id){
		RegionConfigTask regionConfigTask = new RegionConfigTask(new RegionServicesManager.RegionConfigServiceListener() {
			
			@Override
			public void regionConfigReady(RegionConfig allRegionConfig) {
			}
		});
		
		regionConfigTask.execute("2",region_id);
	}
}
