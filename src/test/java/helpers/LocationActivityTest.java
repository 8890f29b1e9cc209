/*
 * Checks that LocationActivity writes the device's last known fix into the static
 * LocationUtils.latitude and longitude only when fine location is granted. fix() seeds the shadow
 * LocationManager that the location client reads. Because those fields are static and outlive each
 * test, the denied case presets them so an unchanged value shows nothing was written.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.raltalia.antflash3.TipTimeApplication;

import location.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    static void fix(Activity activity, String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    @Test
    public void grantedRequestsWriteTheDevicesFix() {
        Activity screen = Robolectric.setupActivity(TipTimeApplication.class);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With only a network fix seeded, constructing the tracker and idling already yields -34.6
        // and -58.4, so the constructor itself requests a fix.
        fix(screen, LocationManager.NETWORK_PROVIDER, -34.6, -58.4);
        LocationActivity tracker = new LocationActivity(screen);
        // Idling is required because LocationTask posts its listeners to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-34.6, LocationUtils.latitude, 0.0);
        assertEquals(-58.4, LocationUtils.longitude, 0.0);

        // A GPS fix now exists, and the client prefers GPS over network, so the second request
        // yields -31.4 and -64.2.
        fix(screen, LocationManager.GPS_PROVIDER, -31.4, -64.2);
        tracker.requestFineLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-31.4, LocationUtils.latitude, 0.0);
        assertEquals(-64.2, LocationUtils.longitude, 0.0);
    }

    @Test
    public void deniedRequestsNothing() {
        Activity screen = Robolectric.setupActivity(TipTimeApplication.class);
        // These preset values would be overwritten by any request, so seeing them survive proves
        // none ran.
        LocationUtils.latitude = 1.0;
        LocationUtils.longitude = 2.0;
        // A fix is available but no permission was granted.
        fix(screen, LocationManager.GPS_PROVIDER, -31.4, -64.2);
        new LocationActivity(screen).requestFineLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, LocationUtils.latitude, 0.0);
        assertEquals(2.0, LocationUtils.longitude, 0.0);
    }
}
