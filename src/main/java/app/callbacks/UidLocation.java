/*
 * Location whose constructor sets only uid, for passing a bare location identifier.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.Location;

public final class UidLocation extends Location {
    public UidLocation(String uid) {
        this.uid = uid;
    }
}
