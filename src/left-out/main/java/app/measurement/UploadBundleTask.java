/*
 * Bundles an event for upload on the service client. After making the client ready and started, it
 * checks service availability. It then either queues a BundleRequestTask with the event, app id
 * and config, or, when the service is unavailable, logs a warning and answers config with an empty
 * byte array.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.sa_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class UploadBundleTask implements Runnable {
    public final sa_2 config;
    public final EventParcel event;
    public final String appId;
    public final AppMeasurementDynamiteService service;

    public UploadBundleTask(AppMeasurementDynamiteService service, sa_2 config, EventParcel event, String appId) {
        this.service = service;
        this.config = config;
        this.event = event;
        this.appId = appId;
    }

    @Override
    public final void run() {
        ServiceClient client = this.service.runtime.getServiceClient();
        client.ensureReady();
        client.ensureStarted();
        // A non-zero status means the required service is missing or too old.
        if (services.ServiceAvailability.instance.getStatus(client.utils().runtime.context, 12451000) != 0) {
            client.logger().warn.log("Not bundling data. Service unavailable or out of date");
            // Sending empty bytes still gives config a result, so the unavailable path ends
            // without queuing any request.
            client.utils().sendBytes(this.config, new byte[0]);
            return;
        }
        client.submit(new tasks.BundleRequestTask(client, this.event, this.appId, this.config));
    }
}
