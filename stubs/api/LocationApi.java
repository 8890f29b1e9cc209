/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package api;

/** Names the API a client talks to. */
public final class LocationApi {
    public final String name;

    public LocationApi(String name) {
        this.name = name;
    }
}
