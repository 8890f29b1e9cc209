/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package location;

/** Argument checks of the location API. */
public final class ApiChecks {
    private ApiChecks() {
    }

    /** Accepts the four request priorities: 100 high accuracy, 102 balanced, 104 low power, 105 passive. */
    public static void checkPriority(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
        }
    }
}
