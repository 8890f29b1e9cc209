/*
 * Serves as both success and failure listener for LocationActivity's location tasks, with the
 * behaviour picked by mode. A non-null location has its latitude and longitude written to the
 * static LocationUtils fields, which later fixes overwrite. Mode 3 also chains to
 * requestLastLocation.
 */
package helpers;

import android.location.Location;

import tasks.LocationFailureListener;
import tasks.LocationSuccessListener;

import location.LocationUtils;

public final class LocationCallback implements LocationFailureListener, LocationSuccessListener {
    public final int mode;

    public final LocationActivity activity;

    public LocationCallback(LocationActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Location location) {
        switch (this.mode) {
            case 1:
                if (location != null) {
                    // Only a non-null location overwrites the stored coordinates, so an empty
                    // result keeps the previous fix.
                    LocationUtils.latitude = location.getLatitude();
                    LocationUtils.longitude = location.getLongitude();
                    location.getTime();
                    return;
                }
                return;
            case 3:
                if (location != null) {
                    LocationUtils.latitude = location.getLatitude();
                    LocationUtils.longitude = location.getLongitude();
                    location.getTime();
                }
                // The chain to the last-location request runs even when this fix was null.
                this.activity.requestLastLocation();
                return;
            // Covers mode 5 from requestLastLocation and any other success mode.
            default:
                if (location != null) {
                    LocationUtils.latitude = location.getLatitude();
                    LocationUtils.longitude = location.getLongitude();
                    location.getTime();
                    return;
                }
                return;
        }
    }

    // Failed location requests are ignored.
    @Override
    public final void onFailure(Exception exc) {
    }
}
