package com.quarero.regionservices.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circular region to monitor, kept as plain values until it is turned into a Geofence.
 */
public class SimpleGeofence {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int loiteringDelaySeconds;
    private final int transitionType;

    /**
     * @param id                   the region id, used as the geofence request id
     * @param radius               in metres
     * @param expiration           in ms; -1 (Geofence.NEVER_EXPIRE) never expires
     * @param expirationInterval   seconds spent inside before a dwell transition fires
     * @param transitionType       Geofence.GEOFENCE_TRANSITION_* flags
     */
    public SimpleGeofence(String id, double latitude, double longitude, float radius,
                          long expiration, int expirationInterval, int transitionType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expiration;
        this.loiteringDelaySeconds = expirationInterval;
        this.transitionType = transitionType;
    }

    /**
     * Returns null when the values do not make a geofence (for example a radius of 0 or a
     * latitude out of range).
     */
    public Geofence toGeofence() {
        try {
            return new Geofence.Builder()
                    .setRequestId(id)
                    .setTransitionTypes(transitionType)
                    .setCircularRegion(latitude, longitude, radius)
                    .setExpirationDuration(expirationDuration)
                    .setLoiteringDelay(loiteringDelaySeconds * 1000)
                    .build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
