package location;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * The last known coordinates, shared by every screen, and the permission check.
 */
public final class LocationUtils {
    public static double latitude;
    public static double longitude;

    private LocationUtils() {
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
