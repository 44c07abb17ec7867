package com.quarero.regionservices.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.quarero.regionservices.RegionServicesManager;

import java.util.List;

/**
 * Listener for geofence transition changes.
 * 
 * Receives geofence transition events from Location Services in the form of an Intent containing the transition type and geofence id(s) that triggered the
 * transition.
 * 
 */
public class GeofenceTransitionsIntentService extends IntentService {

	public GeofenceTransitionsIntentService() {
		super(GeofenceTransitionsIntentService.class.getSimpleName());
	}

	/**
	 * When the service is first created
	 */
	@Override
	public void onCreate() {
		// Call the superclass implementation
		super.onCreate();
	}

	/**
	 * This method is called when a transition event is received by a geofence
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		/**
		 * Get the event containing the transition
		 */
		GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);

		/**
		 * Check for Geofencing error
		 */
		if (geoFenceEvent.hasError()) {
			// Errors are only logged; no geofence from this event is reported.
			int errorCode = geoFenceEvent.getErrorCode();
			Log.i("IntentService", "Location Services error: " + errorCode);
		} else {
			/**
			 * Test the transition type.
			 * 
			 * If it's an enter or a dwell, handle it here.
			 */
			int transitionType = geoFenceEvent.getGeofenceTransition();
			List<Geofence> triggeringGeofences = geoFenceEvent.getTriggeringGeofences();
			Log.i("IntentService", "transitionType:" + transitionType);

			// Dwell is handled like enter, but the actual transition type is passed on so the
			// manager can tell them apart. Types other than enter, dwell and exit are ignored.
			if ((Geofence.GEOFENCE_TRANSITION_ENTER == transitionType) || (Geofence.GEOFENCE_TRANSITION_DWELL == transitionType)) {

				/**
				 * Get the current geofence events.
				 */
				Log.i("IntentService", "entering geofence");

				if (triggeringGeofences != null) {
					for (Geofence geofence : triggeringGeofences) {

						Log.i(getClass().getName(), "request id:" + geofence.getRequestId());
						// The manager is looked up for each geofence; while it is null, events are
						// dropped, not queued.
						if (RegionServicesManager.getMyGeofenceManager() != null) {
							RegionServicesManager.getMyGeofenceManager().geofenceEvent(transitionType, geofence.getRequestId());
						}
					}
				}

			} else if (Geofence.GEOFENCE_TRANSITION_EXIT == transitionType) {

				/**
				 * Get the current geofence events.
				 */
				Log.i("IntentService", "exiting geofence");
				// A null list means nothing is reported for this exit.
				if (triggeringGeofences != null) {
					for (Geofence geofence : triggeringGeofences) {

						Log.i(getClass().getName(), "request id:" + geofence.getRequestId());
						if (RegionServicesManager.getMyGeofenceManager() != null) {
							RegionServicesManager.getMyGeofenceManager().geofenceEvent(transitionType, geofence.getRequestId());
						}
					}
				}

			}

		}
	}
}
