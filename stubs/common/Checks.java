/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package common;

public final class Checks {
    private Checks() {
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
