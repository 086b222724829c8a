// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the description of one
// Play services API (location, activity recognition, sign-in) a GoogleApi client talks to, with its
// inner ApiOptions and Client (a connection to the host app).
package com.google.android.gms.common.api;

public final class Api<O> {
    public final String name;

    public Api(String name) {
        this.name = name;
    }

    /** Api.ApiOptions: options a client of this API is built with. */
    public interface ApiOptions {
    }

    /** Api.Client: a connection to the service behind an API. */
    public interface Client {
    }
}
