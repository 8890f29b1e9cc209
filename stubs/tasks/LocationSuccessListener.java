/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package tasks;

import android.location.Location;

public interface LocationSuccessListener {
    void onSuccess(Location location);
}
