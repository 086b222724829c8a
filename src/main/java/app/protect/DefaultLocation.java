/*
 * Location subclass that starts with its defaultLocation flag set true.
 */
package app.protect;

import com.sylemex.sentiolibrary.models.Location;

public final class DefaultLocation extends Location {
    public DefaultLocation() {
        super();
        defaultLocation = Boolean.TRUE;
    }
}
