/*
 * A Location with only its uid set; setDefaultLocation uses it as a lookup filter.
 */
package app.location;

import com.sylemex.sentiolibrary.models.Location;

public final class LocationWithUid extends Location {
    public LocationWithUid(String uid) {
        this.uid = uid;
    }
}
