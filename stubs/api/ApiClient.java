/* Stand-in for Google Play services' fused location client (see README: stubs/). */
package api;

import calls.LocationRequestBuilder;

import tasks.LocationTask;

/** A client of the location API: runs one call and answers with its task. */
public abstract class ApiClient {
    public abstract LocationTask execute(int method, LocationRequestBuilder.Call call);
}
