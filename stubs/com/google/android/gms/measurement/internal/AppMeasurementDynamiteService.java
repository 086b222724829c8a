// Stand-in for Google Play services' AppMeasurementDynamiteService (Google Analytics for Firebase's
// measurement service). No Play services measurement host is on these machines: the service keeps
// its measurement runtime in field runtime, which hands out the client the app's measurement code
// (app.measurement) uploads through; a runtime exists only when that code installs one.
package com.google.android.gms.measurement.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppMeasurementDynamiteService extends Service {
    /** The measurement runtime: gives the client of the measurement service. */
    public interface Runtime {
        <C> C getServiceClient();
    }

    public Runtime runtime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
