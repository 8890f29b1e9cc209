/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package constants;

/** The version of the location API that the stand-in answers as. */
public final class LocationConstants {
    public static final int code = 21;

    private LocationConstants() {
    }
}
