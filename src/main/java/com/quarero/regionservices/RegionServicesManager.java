/*
 * Keeps all region-service state in static fields and coordinates the beacon and geofence
 * managers. An initialize overload must run first: it stores the context, server URL, ids and
 * timeout, and it creates each manager only when the device supports it. start then reports
 * unavailable features to the RegionStateListener and binds the managers. stop unbinds and drops
 * the managers and clears the shared RegionConfigTask cache, so initialize is needed again before
 * the next start.
 */
package com.quarero.regionservices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quarero.regionservices.beacon.MyBeaconManager;
import com.quarero.regionservices.geofence.MyGeofenceManager;
import com.quarero.regionservices.json_object.RegionConfig;

public class RegionServicesManager {
	private static String SERVER_URL = "https://api.service.example/umpns/v2/locations/";
	/**
	 * Passed to both managers. Overloads without a timeout reuse whatever value an earlier
	 * initialize call stored here.
	 */
	private static int MESSAGING_WAITING_TIMEOUT = 24 * 3600;
	private static String USER_ID;
	private static String DEVHID;

	private static MyGeofenceManager myGeofenceManager = null;
	private static MyBeaconManager myBeaconManager = null;
	private static Context context;
	private static RegionStateListener regionStateListener;

	public interface RegionConfigServiceListener {
		public void regionConfigReady(RegionConfig config);
	}

	public interface RegionTransitionServiceListener {
		public void messageReady(TransitionMessage message);
	}

	public static String getServerUrl() {
		return SERVER_URL;
	}

	public static String getUserId() {
		return USER_ID;
	}

	public static String getDevhid() {
		return DEVHID;
	}

	public static MyGeofenceManager getMyGeofenceManager() {
		return myGeofenceManager;
	}

	public static MyBeaconManager getMyBeaconManager() {
		return myBeaconManager;
	}

	public static void initialize(Context context, String userId,
			String server_url, String devhid, int timeout) {
		RegionServicesManager.context = context;

		if (server_url != null) {
			server_url = server_url.trim();
			if (server_url.length() == 0) {
				server_url = null;
			} else if (server_url.charAt(server_url.length() - 1) != '/') {
				server_url += "/";
			}
		}

		if (server_url != null) {
			SERVER_URL = server_url + "locations/";
		}

		USER_ID = userId;
		DEVHID = devhid;
		MESSAGING_WAITING_TIMEOUT = timeout;

		// Each manager is created only when its feature is present, so either getter may return
		// null afterwards.
		if (isBluetoothAvailable()) {
			myBeaconManager = MyBeaconManager.getInstanceForApplication(
					context, MESSAGING_WAITING_TIMEOUT);
		}

		if (isGooglePlayServicesAvailable()) {
			myGeofenceManager = MyGeofenceManager.getInstanceForApplication(
					context, MESSAGING_WAITING_TIMEOUT);
		}
	}

	public static void initialize(Context context, String userId,
			String server_url) {
		// These overloads take the device id from the stored per-app identifier instead of a
		// parameter.
		initialize(context, userId, server_url,
				LocationServicesUtil.generateAppUniqueId(context),
				MESSAGING_WAITING_TIMEOUT);
	}

	public static void initialize(Context context, String userId) {
		initialize(context, userId, null,
				LocationServicesUtil.generateAppUniqueId(context),
				MESSAGING_WAITING_TIMEOUT);
	}

	public static void initialize(Context context, String userId,
			String server_url, int timeout) {
		initialize(context, userId, server_url,
				LocationServicesUtil.generateAppUniqueId(context), timeout);
	}

	public static void initialize(Context context, String userId, int timeout) {
		initialize(context, userId, null,
				LocationServicesUtil.generateAppUniqueId(context), timeout);
	}

	public synchronized static void start() {
		// start expects setRegionStateListener to have been called, since each failure is reported
		// directly to it. Only code 1 ends start early; codes 2, 3 and 4 are reported, and binding
		// still proceeds.
		if (!isGooglePlayServicesAvailable()) {
			regionStateListener.onFail(1,
					"Google Play services is unavailable on this device");
		} else {
			if (!isLocationServicesEnabled()) {
				regionStateListener.onFail(2,
						"Location services is disabled on this device");
			}
			
			if (!isBluetoothAvailable()) {
				regionStateListener.onFail(3,
						"Bluetooth is not supported on this device");
			} else if (!isBluetoothEnabled()) {
				regionStateListener.onFail(4,
						"Bluetooth is disabled on this device");
			}
			

			// Beacons are bound only when the geofence manager reports being in range.
			if (myBeaconManager != null && myGeofenceManager != null && myGeofenceManager.isInRange()) {
				myBeaconManager.bind();
			}

			if (myGeofenceManager != null) {
				myGeofenceManager.bind();
			}
		}
	}

	public synchronized static void reset() {
		if (myBeaconManager != null) {
			myBeaconManager.reset();
		}

		if (myGeofenceManager != null) {
			myGeofenceManager.reset();
		}
	}

	public synchronized static void stop() {
		if (myBeaconManager != null) {
			myBeaconManager.unbind();
		}

		if (myGeofenceManager != null) {
			myGeofenceManager.unbind();
		}

		myGeofenceManager = null;
		myBeaconManager = null;
		// Clearing the cache makes the next RegionConfigTask fetch from the server.
		RegionConfigTask.all_macro_region = null;
	}

	public static void setRegionStateListener(
			RegionStateListener regionStateListener) {
		RegionServicesManager.regionStateListener = regionStateListener;
	}

	public static RegionStateListener getRegionStateListener() {
		return regionStateListener;
	}

	private static boolean isGooglePlayServicesAvailable() {
		boolean result = false;

		if (context != null) {
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);

			if (resultCode == ConnectionResult.SUCCESS) {
				// Google Play services is available
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns true when either the GPS or the network provider is on. A provider check that throws
	 * counts as off.
	 */
	private static boolean isLocationServicesEnabled() {
		boolean result = false;
		
		if (context != null) {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = false;
			boolean network_enabled = false;

			try {
				gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {}
			
			try {
				network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {}

			if(gps_enabled || network_enabled) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Requires Bluetooth LE hardware and API level 18 (JELLY_BEAN_MR2) or later.
	 */
	private static boolean isBluetoothAvailable() {
		return (context != null && context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
	}

	private static boolean isBluetoothEnabled() {
		boolean result = false;

		if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

			// A device without an adapter gets null here and is reported as disabled.
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns null before initialize, after stop, or when Play services was unavailable at
	 * initialize.
	 */
	public static GoogleApiClient getGoogleApiClient() {
		return (myGeofenceManager == null) ? null : myGeofenceManager
				.getGoogleApiClient();
	}
}
