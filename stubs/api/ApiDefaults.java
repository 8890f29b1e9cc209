/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package api;

/** The default options a client is built with. */
public final class ApiDefaults {
    public static final LocationPriorityHolder options = new LocationPriorityHolder();

    private ApiDefaults() {
    }
}
