/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package tasks;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

/**
 * The finished answer of one request: a fix (null when the device has none) or a failure. Each
 * listener is called on the main thread.
 */
public final class LocationTask {
    private final Location result;
    private final Exception failure;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public LocationTask(Location result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public LocationTask addSuccessListener(Activity activity, LocationSuccessListener listener) {
        if (this.failure == null) {
            this.mainThread.post(() -> listener.onSuccess(this.result));
        }
        return this;
    }

    public LocationTask addFailureListener(Activity activity, LocationFailureListener listener) {
        if (this.failure != null) {
            this.mainThread.post(() -> listener.onFailure(this.failure));
        }
        return this;
    }
}
