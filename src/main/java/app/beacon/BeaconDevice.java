/*
 * Device subtype whose class keys the beacon scanning service in the registry and in its scan
 * callbacks.
 */
package app.beacon;

import java.util.UUID;

public final class BeaconDevice extends Device {

    static {
        UUID.fromString("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
    }

    public BeaconDevice(){
        super();
    }

    @Override
    public String toString() {
        throw null;
    }

}
