/* Stand-in for Google Play services' fused location client (see README: stubs/).
 * It answers every request from the platform LocationManager's last known fix: GPS, else network. */
package client;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import api.ApiClient;
import api.LocationApi;
import api.LocationPriorityHolder;
import api.LocationSettingsClient;

import calls.LocationRequestBuilder;

import location.ApiChecks;

import tasks.LocationTask;

public final class LocationManagerClient extends ApiClient {
    public static final LocationApi api = new LocationApi("LocationServices.API");
    public final Context context;

    public LocationManagerClient(Context context, LocationApi api, LocationPriorityHolder options, LocationSettingsClient settings) {
        this.context = context;
    }

    /** One current fix at the given priority. */
    public LocationTask requestLocation(int priority) {
        ApiChecks.checkPriority(priority);
        return execute(0, null);
    }

    @Override
    public LocationTask execute(int method, LocationRequestBuilder.Call call) {
        try {
            LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return new LocationTask(fix, null);
        } catch (RuntimeException e) {
            return new LocationTask(null, e);
        }
    }
}
