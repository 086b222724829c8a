/*
 * PacketQueryResult whose deviceUid is set directly from the given string.
 */
package app.devices;

import app.data.PacketQueryResult;

public final class StringUidHolder extends PacketQueryResult {
    public StringUidHolder(String deviceUid) {
        this.deviceUid = deviceUid;
    }
}
