/*
 * Gets device location through a LocationManagerClient, and LocationCallback instances store
 * results. Both onCreate and the Context constructor build the client from the same defaults and
 * call requestBalancedLocation. That method asks for a priority 102 fix and immediately starts
 * requestFineLocation, which asks for priority 100. When the fine request succeeds, its callback
 * runs requestLastLocation. Every request needs fine or coarse location permission already
 * granted, and the stored context must be an Activity because listeners are registered against it.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.WorkSource;

import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;

import api.ApiClient;
import api.ApiDefaults;
import api.LocationApi;
import api.LocationPriorityHolder;
import api.LocationSettingsClient;

import calls.LocationRequestBuilder;

import client.LocationManagerClient;

import com.google.android.gms.location.LocationRequest;

import compat.ToolbarDrawerDelegate;

import constants.LocationConstants;

import location.ApiChecks;
import location.PriorityConstants;

import tasks.LocationTask;

public final class LocationActivity extends Activity {
    public final Context context;
    public LocationManagerClient fusedClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interval is the constant 3000, so this check always passes.
        Preconditions.checkArgument(3000L >= 0L, "intervalMillis must be greater than or equal to 0");
        // 102 is LocationRequest's balanced power accuracy priority, checked before the request is
        // built.
        ApiChecks.checkPriority(102);
        // Since -1 equals -1, minInterval is 10000, and maxAge below is also 10000; maxDelay is
        // max(0, 10000) = 10000.
        long minInterval = -1L == -1L ? 10000L : Math.min(-1L, 10000L);
        long maxDelay = Math.max(0L, 10000L);
        long maxAge = -1L == -1L ? 10000L : -1L;
        WorkSource workSource = new WorkSource(null);
        // The request is only built, it is not kept.
        new LocationRequest(102, 10000L, minInterval, maxDelay, Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0f, true, maxAge, 0, 0, false, workSource, null);
        int code = LocationConstants.code;
        LocationPriorityHolder priorityHolder = ApiDefaults.options;
        LocationSettingsClient googleApi = LocationSettingsClient.defaults;
        LocationApi settingsClient = LocationManagerClient.api;
        // The client is built from the API, options and settings defaults, the same way as in the
        // constructor.
        this.fusedClient = new LocationManagerClient(this.context, settingsClient, priorityHolder, googleApi);
        requestBalancedLocation();
    }

    public final void requestBalancedLocation() {
        boolean enabled = true;
        // Either permission is enough: the request runs if fine or coarse access is granted.
        boolean enabled2 = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            enabled = false;
        }
        if (enabled2 || enabled) {
            LocationTask task = this.fusedClient.requestLocation(102);
            Context context = this.context;
            // Mode 1 handles success and mode 0 failure; the cast throws ClassCastException if the
            // context is not an Activity.
            task.addSuccessListener((Activity) context, new LocationCallback(this, 1));
            task.addFailureListener((Activity) context, new LocationCallback(this, 0));
            // The fine request starts right after this one is registered, not when it completes,
            // so both can be outstanding at once.
            requestFineLocation();
        }
    }

    public final void requestFineLocation() {
        boolean enabled = true;
        boolean enabled2 = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            enabled = false;
        }
        if (enabled2 || enabled) {
            // Priority 100 here versus 102 above; mode 3's success starts the last-location
            // request.
            LocationTask task = this.fusedClient.requestLocation(100);
            Context context = this.context;
            task.addSuccessListener((Activity) context, new LocationCallback(this, 3));
            task.addFailureListener((Activity) context, new LocationCallback(this, 2));
        }
    }

    public final void requestLastLocation() {
        boolean enabled = true;
        boolean enabled2 = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            enabled = false;
        }
        if (enabled2 || enabled) {
            ApiClient apiClient = this.fusedClient;
            // The builder carries PriorityConstants.features and request code 2414, and execute(0,
            // ...) runs the built call.
            LocationRequestBuilder builder = new LocationRequestBuilder();
            builder.features = PriorityConstants.features;
            builder.requestCode = 2414;
            LocationTask task = apiClient.execute(0, builder.build());
            Context context = this.context;
            // Modes 5 and 4 store any result the same way as the other success and failure
            // callbacks.
            task.addSuccessListener((Activity) context, new LocationCallback(this, 5));
            task.addFailureListener((Activity) context, new LocationCallback(this, 4));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keeps the given context for permission checks and listener registration, then starts the
     * request chain at once.
     */
    public LocationActivity(Context context2) {
        this.context = context2;
        int code = LocationConstants.code;
        LocationPriorityHolder priorityHolder = ApiDefaults.options;
        LocationSettingsClient googleApi = LocationSettingsClient.defaults;
        LocationApi settingsClient = LocationManagerClient.api;
        this.fusedClient = new LocationManagerClient(this.context, settingsClient, priorityHolder, googleApi);
        requestBalancedLocation();
    }
}
