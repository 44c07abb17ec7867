package com.quarero.regionservices;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Test-only shadows that play the device's Google Play services, which Robolectric lacks: the services are
 * there, a client's connection succeeds on the main thread (the library's own connected path then runs the
 * calls made while it connected and calls onConnected), a location settings check is answered from the
 * device's location providers and Bluetooth, the geofences an app adds are kept as the device would keep
 * them, and the last known location is whatever the test puts the device at.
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

    /**
     * The GoogleApiClient the library's builder makes. As on a phone, calls made while it connects are kept and
     * run once it is connected.
     */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class ShadowApiClient {
        @RealObject
        private GoogleApiClient real;
        private boolean connecting;
        private boolean connected;

        @Implementation
        protected void connect() {
            if (connecting || connected) {
                return;
            }
            connecting = true;
            GmsClientEventManager events = ReflectionHelpers.getField(real, "zagr");
            events.enableCallbacks();
            new Handler(Looper.getMainLooper()).post(() -> {
                connecting = false;
                connected = true;
                // the library's connected path: the kept calls, then onConnected
                ((zaaw) real).zab((Bundle) null);
            });
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void disconnect() {
            connecting = false;
            connected = false;
        }

        @Implementation
        protected <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(
                T call) {
            if (connected) {
                return execute(call);
            }
            ReflectionHelpers.<Queue<T>>getField(real, "zafb").add(call);
            return call;
        }

        /** The call goes to the API's client, whose requests Play services answer. */
        @Implementation
        @SuppressWarnings("unchecked")
        protected <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(
                T call) {
            if (!connected) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            try {
                call.run((A) real.getClient((Api.AnyClientKey) call.getClientKey()));
            } catch (DeadObjectException e) {
                throw new IllegalStateException(e);
            }
            return call;
        }
    }

    /** The location client: its location settings checks are answered from the device's providers and radio. */
    @Implements(className = "com.google.android.gms.internal.location.zzaz", isInAndroidSdk = false)
    public static class ShadowLocationClient {
        @Implementation
        protected void zza(LocationSettingsRequest request, BaseImplementation.ResultHolder<LocationSettingsResult> result,
                String tag) {
            Context context = RuntimeEnvironment.getApplication();
            LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = location.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean ble = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            BluetoothAdapter radio = BluetoothAdapter.getDefaultAdapter();
            LocationSettingsStates states = new LocationSettingsStates(gps, network, ble && radio.isEnabled(),
                    location.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                    location.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), ble);
            result.setResult(new LocationSettingsResult(gps || network ? Status.RESULT_SUCCESS
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED), states));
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
