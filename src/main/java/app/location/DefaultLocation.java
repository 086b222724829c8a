/*
 * A Location holding only a uid, with its default flag set to true.
 */
package app.location;

import com.sylemex.sentiolibrary.models.Location;

public final class DefaultLocation extends Location {
    public DefaultLocation(String uid) {
        this.uid = uid;
        this.defaultLocation = Boolean.valueOf(true);
    }
}
