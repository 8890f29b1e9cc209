/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package tasks;

public interface LocationFailureListener {
    void onFailure(Exception exception);
}
