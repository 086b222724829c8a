// Stand-in for Google Play services' com.google.android.gms.common.api.Api (shrunk name a_2): the
// description of one Play services API (location, activity recognition, sign-in) a GoogleApi client
// talks to. Inner c_2 stands for Api.ApiOptions, e_2 for Api.Client (a connection to the host app).
package com.google.android.gms.common.api;

public final class a_2<O> {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }

    /** Api.ApiOptions: options a client of this API is built with. */
    public interface c_2 {
    }

    /** Api.Client: a connection to the service behind an API. */
    public interface e_2 {
    }
}
