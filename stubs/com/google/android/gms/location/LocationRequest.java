/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package com.google.android.gms.location;

import android.os.WorkSource;

/**
 * One location request: how often, how precise and for how long. The stand-in client answers
 * from the last known fix, so it keeps none of these settings.
 */
public final class LocationRequest {
    public LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis, long maxUpdateDelayMillis,
            long durationMillis, long expirationRealtimeMillis, int maxUpdates, float minUpdateDistanceMeters,
            boolean waitForAccurateLocation, long maxUpdateAgeMillis, int granularity, int throttleBehavior,
            boolean bypass, WorkSource workSource, Object impersonation) {
    }
}
