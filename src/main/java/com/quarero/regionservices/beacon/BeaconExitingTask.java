/*
 * Notifies the region server with an HTTPS DELETE that a region was exited, and passes the
 * server's JSON reply to a listener. The task is run with the region id as its first parameter.
 * doInBackground builds the URL from RegionServicesManager's static settings, then reads and
 * parses the response on a background thread. onPostExecute hands the TransitionMessage to the
 * listener on the main thread, and any failure produces an empty TransitionMessage instead.
 */
package com.quarero.regionservices.beacon;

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

/**
 * Task to aynchronously call the server and notify about an exit event.
 * 
 */
public class BeaconExitingTask extends AsyncTask<String, Void, TransitionMessage> {

    private static final String JSON_PATTERN = "{\"uuid\":\"%2$s\",\"major_number\":\"%3$s\",\"minor_number\":\"%4$s\",\"userid\":\"%1$s\"}";
    /**
     * Arguments are server URL, region id, user id and device id in that order, and the base is
     * joined directly to the region id, so base S, region "r1", user "u" and device "d" give S +
     * "r1?userid=u&devhid=d".
     */
    private static final String URL_PATTERN = "%1$s%2$s?userid=%3$s&devhid=%4$s";
    
    private RegionServicesManager.RegionTransitionServiceListener regionTransitionServiceListener;
    
    public BeaconExitingTask(RegionServicesManager.RegionTransitionServiceListener regionTransitionServiceListener){
    	this.regionTransitionServiceListener = regionTransitionServiceListener;
    }

	@Override
	protected TransitionMessage doInBackground(String... params) {
		HttpsURLConnection urlConnection = null;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedReader reader = null;
		try{
			// A missing parameter throws here and ends in the empty-message path.
			String region_id = params[0];
			String server_url = String.format(URL_PATTERN, RegionServicesManager.getServerUrl(),region_id,RegionServicesManager.getUserId(),RegionServicesManager.getDevhid());
			Log.i(getClass().getName(), "server_url:" + server_url);
			URL url = new URL(server_url);
			// The cast fails for a non-HTTPS URL, and that failure is caught below like any other.
			urlConnection = (HttpsURLConnection) url.openConnection();
			
			SSLContext sslContext = createSSLContext();
			if(sslContext!=null){
				urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			}			
			
			urlConnection.setReadTimeout(10000 /* milliseconds */);
			urlConnection.setConnectTimeout(15000 /* milliseconds */);
			urlConnection.setRequestMethod("DELETE");
			urlConnection.setDoInput(true);
		    
			// Sends the DELETE; a network failure or an error status throws here.
			inputStream = urlConnection.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			reader = new BufferedReader(new InputStreamReader(bufferedInputStream,"UTF-8"));
		    StringBuilder sbOutput = new StringBuilder();
		    String line;
		    // readLine strips line breaks, so the body is joined without separators before
		    // parsing.
		    while ((line = reader.readLine()) != null) {
		    	sbOutput.append(line);
		    }			
			
		    String configStr = sbOutput.toString();
			Log.i(getClass().getName(), "Exiting message from server:" + configStr);
	    	JSONObject jsonRootObject = new JSONObject(configStr);
	    	return new TransitionMessage(jsonRootObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success and failure alike, so the streams and the connection are released
			// either way.
			try{
				if (inputStream!=null){
					inputStream.close();
				}
				if (bufferedInputStream!=null){
					bufferedInputStream.close();
				}
				if (reader!=null){
					reader.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {
				//no need to do anything here
			}
		}
	    // Reached only after an exception, so the listener still receives a message without server
	    // data.
	    return new TransitionMessage();
	}

	/**
	 * Yields null when a TLS context cannot be obtained or initialised, and the caller then leaves
	 * the connection's own socket factory in place.
	 */
	private SSLContext createSSLContext(){
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance( "TLS" );

			// null trust managers: the platform's default certificate validation is used
			sslContext.init(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			sslContext = null;
		}
		return sslContext;
	} 
    
    @Override
    protected void onPostExecute(TransitionMessage result) {	    	
    	// Without a listener the result is dropped, and doInBackground never passes a null result.
    	if(this.regionTransitionServiceListener!=null){
    		this.regionTransitionServiceListener.messageReady(result);
    	}
    }

}
