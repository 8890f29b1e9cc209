/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package calls;

/** Builds one call of the location API. */
public final class LocationRequestBuilder {
    public String[] features;
    public int requestCode;

    public Call build() {
        return new Call(this.features, this.requestCode);
    }

    public static final class Call {
        public final String[] features;
        public final int requestCode;

        Call(String[] features, int requestCode) {
            this.features = features;
            this.requestCode = requestCode;
        }
    }
}
