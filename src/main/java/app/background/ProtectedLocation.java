/*
 * Location subclass built from a uid with its protect flag set.
 */
package app.background;

import com.sylemex.sentiolibrary.models.Location;

public final class ProtectedLocation extends Location {

    public ProtectedLocation(String uid) {
        this.uid = uid;

        this.protect = true;
    }
}
