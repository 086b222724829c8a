/*
 * Timer task that calls restartScan on its beacon service each time the timer fires.
 */
package app.beacon;

import java.util.TimerTask;

public final class RescanTask extends TimerTask {
    public final BeaconService service;
    public RescanTask(BeaconService service) {
        super();

        this.service = service;
    }

    @Override
    public final void run() {
        service.restartScan();
    }
}
