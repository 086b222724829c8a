/*
 * Calls one LocationMainActivity method chosen by kind. Kinds 0 and 1 both show the
 * configuration-not-allowed message, kind 2 reports a removed card, and any other value reports an
 * inserted card.
 */
package app.location;

import com.sylemex.zalnovel.location.LocationMainActivity;

public final class LocationMainTask implements Runnable {

    public final int kind;
    /**
     * Cast to LocationMainActivity when run, so any other host type throws ClassCastException.
     */
    public final LocationMainHost target;

    public LocationMainTask(LocationMainHost target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((LocationMainActivity) target).showNotConfigurationAllowed();
                break;
            case 1:
                ((LocationMainActivity) target).showNotConfigurationAllowed();
                break;
            case 2:
                ((LocationMainActivity) target).notifyCardRemoved();
                break;
            default:
                ((LocationMainActivity) target).notifyCardInserted();
                break;
        }
    }
}
