/*
 * Location subclass created from a uid alone, setting the inherited uid field.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.Location;

public final class LocationWithUid extends Location {
    public LocationWithUid(String uid) {
        this.uid = uid;
    }
}
