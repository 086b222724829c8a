package account;

import com.sylemex.sentiolibrary.models.Invitation;

/**
 * Starts without an invitation until one is assigned.
 */
public final class SessionHolder {
    public final UserAccount account;
    public final LocationData locationData;
    public Invitation invitation;

    public SessionHolder(UserAccount account) {
        this.account = account;
        locationData = new LocationData();
    }
}
