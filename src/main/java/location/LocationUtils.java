package location;

/**
 * The last known coordinates, shared by every screen.
 */
public final class LocationUtils {
    public static double latitude;
    public static double longitude;

    private LocationUtils() {
    }
}
