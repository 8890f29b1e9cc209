/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package api;

/** The client's settings; the stand-in has none to set. */
public final class LocationSettingsClient {
    public static final LocationSettingsClient defaults = new LocationSettingsClient();
}
