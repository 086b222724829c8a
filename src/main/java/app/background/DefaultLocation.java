/*
 * Location subclass: the no-argument form flags the default location, and the uid form sets only
 * the uid.
 */
package app.background;

import com.sylemex.sentiolibrary.models.Location;

public final class DefaultLocation extends Location {

    public DefaultLocation() {
        this.defaultLocation = true;
    }

    public DefaultLocation(String uid) {
        this.uid = uid;
    }
}
