package com.quarero.regionservices;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only shadows that play the device's Google Play services, which Robolectric lacks: the services are
 * there, a client's connection succeeds (the library's own connected path then calls onConnected on the
 * main thread), the geofences an app adds are kept as the device would keep them, and the last known
 * location is whatever the test puts the device at.
 */
public final class PlayServicesShadows {

    /** The geofences added, newest request last, and the intent Play services fire for their transitions. */
    public static final List<Geofence> GEOFENCES = new ArrayList<>();
    public static PendingIntent transitionIntent;
    /** The device's last known location; null when none is known. */
    public static Location lastLocation;

    private PlayServicesShadows() {
    }

    public static void reset() {
        GEOFENCES.clear();
        transitionIntent = null;
        lastLocation = null;
    }

    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class ShadowPlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The GoogleApiClient the library's builder makes. */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class ShadowApiClient {
        @RealObject
        private GoogleApiClient real;
        private boolean connected;

        @Implementation
        protected void connect() {
            if (connected) {
                return;
            }
            connected = true;
            GmsClientEventManager events = ReflectionHelpers.getField(real, "zagr");
            events.enableCallbacks();
            new Handler(Looper.getMainLooper()).post(() -> ((zaaw) real).zab((Bundle) null));
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void disconnect() {
            connected = false;
        }
    }

    /** LocationServices.GeofencingApi. */
    @Implements(className = "com.google.android.gms.internal.location.zzaf", isInAndroidSdk = false)
    public static class ShadowGeofencingApi {
        @Implementation
        protected PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                PendingIntent intent) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            GEOFENCES.addAll(request.getGeofences());
            transitionIntent = intent;
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** LocationServices.FusedLocationApi. */
    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class ShadowFusedLocationApi {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return client.isConnected() ? lastLocation : null;
        }
    }
}
