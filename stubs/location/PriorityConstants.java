/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package location;

/** The API features that a last-location call needs. */
public final class PriorityConstants {
    public static final String[] features = {"get_last_location"};

    private PriorityConstants() {
    }
}
