/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package api;

/** The client's options; the stand-in has none to set. */
public final class LocationPriorityHolder {
}
