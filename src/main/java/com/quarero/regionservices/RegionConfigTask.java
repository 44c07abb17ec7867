/*
 * Loads region configuration in the background for a region id and keeps it in the static
 * all_macro_region cache, which every task and every getMicroRegion lookup share. doInBackground
 * takes a mode and a region id. It returns the cache when the cache already holds what the mode
 * asks for; otherwise it downloads, parses and merges the response into the cache. onPostExecute
 * then hands the result, or null on failure, to the listener given at construction.
 */
package com.quarero.regionservices;

import android.os.AsyncTask;
import android.util.Log;

import com.quarero.regionservices.json_object.MacroRegion;
import com.quarero.regionservices.json_object.MicroRegion;
import com.quarero.regionservices.json_object.RegionConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionConfigTask extends AsyncTask<String, Void, RegionConfig> {
	private final static String URL_PATTERN = "%1$s%2$s";
	private RegionServicesManager.RegionConfigServiceListener regionConfigServiceListener;
	/**
	 * Stays null until the first successful fetch. Later fetches are merged into it, and
	 * RegionServicesManager.stop clears it.
	 */
	public static RegionConfig all_macro_region = null;

	public RegionConfigTask(RegionServicesManager.RegionConfigServiceListener regionConfigServiceListener) {
		this.regionConfigServiceListener = regionConfigServiceListener;
	}

	public static MicroRegion getMicroRegion(String uid, String major_id, String minor_id){
		return all_macro_region == null ? null : all_macro_region.getMicroRegion(uid, major_id, minor_id);
	}

	protected RegionConfig doInBackground(String... params) {
		RegionConfig result = null;

		// params[0] is the mode and params[1] the region id; with fewer than two entries or a null
		// entry, the task returns null without any request. Mode "1" reuses any loaded macro
		// regions. Mode "2" reuses the cache only when the macro region with that id already has
		// micro regions. Any other mode always fetches.
		if (params != null && params.length >= 2 && params[0] != null && params[1] != null) {
			if(params[0].equals("1")){
				if(all_macro_region != null && all_macro_region.getMacro_regions() != null){
					return all_macro_region;
				}
			}else if(params[0].equals("2")){
				if(all_macro_region != null && all_macro_region.getMacro_regions() != null){
					for(MacroRegion mRegion : all_macro_region.getMacro_regions()){
						if(mRegion.getRegion_id().equals(params[1])){
							if(mRegion.getMicro_regions() != null){
								return all_macro_region;	
							}
						}
					}
				}
			}

			HttpsURLConnection urlConnection = null;
			InputStream inputStream = null;
			BufferedInputStream bis = null;
			BufferedReader reader = null;

			try {
				String region_id = params[1];  
				String server_url = String.format(URL_PATTERN, RegionServicesManager.getServerUrl(), region_id);

				Log.i(getClass().getName(), "server_url:" + server_url);

				urlConnection = (HttpsURLConnection) new URL(server_url).openConnection();
				SSLContext sslContext = createSSLContext();
				if (sslContext != null) {
					urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				}

				inputStream = urlConnection.getInputStream();
				bis = new BufferedInputStream(inputStream);
				reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));

				StringBuilder sbOutput = new StringBuilder();
				String str = reader.readLine();
				while (str != null) {
					sbOutput.append(str);
					str = reader.readLine();
				}

				String configStr = sbOutput.toString();
				Log.i(getClass().getName(), "configStr from server:" + configStr);

				// json parsing
				JSONObject jsonRootObject = new JSONObject(configStr);
				result = new RegionConfig();
				result.setAction(LocationServicesUtil.getStringFromJson(jsonRootObject, "action"));
				result.setStatus(LocationServicesUtil.getStringFromJson(jsonRootObject, "status"));

				// parse macro_regions
				Object obj = jsonRootObject.opt("macro_regions");
				// A missing or non-array macro_regions leaves the config with only action and
				// status.
				if (obj != null && obj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) obj;
					result.parseMacroRegion(jsonArray);
				}  

				// The first parsed config becomes the cache, and later ones are merged into it
				// through mergeMicroRegion. The value returned is still the freshly parsed config.
				mergeRegion(result);
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or JSON failure discards partial results, so the listener receives
				// null.
				result = null;
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (bis != null)
						bis.close();
					if (reader != null)
						reader.close();
					if (urlConnection != null)
						urlConnection.disconnect();
				} catch (Exception ex) {
				}
			}
		}

		return result;
	}

	private void mergeRegion(RegionConfig config_region){
		if(config_region != null){
			if(all_macro_region == null){
				all_macro_region = config_region;
			}else{
				all_macro_region.mergeMicroRegion(config_region);
			}
		}
	}

	/**
	 * Passing null to init selects the default key managers, trust managers and random source. On
	 * failure it returns null, and the connection keeps its default socket factory.
	 */
	private SSLContext createSSLContext() {
		SSLContext sslcontext = null;

		try {
			sslcontext = SSLContext.getInstance("TLS");

			// default trust managers verify the server certificate
			sslcontext.init(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			sslcontext = null;
		}

		return sslcontext;
	}

	/**
	 * Runs on the main thread after doInBackground, with the fetched config, the cached one, or
	 * null.
	 */
	protected void onPostExecute(RegionConfig config) {
		if(regionConfigServiceListener != null){
			regionConfigServiceListener.regionConfigReady(config);
		}
	}
}
