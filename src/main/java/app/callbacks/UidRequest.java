/*
 * Creates a packet query result keyed by the presenter's device uid; presenter.device must not be
 * null.
 */
package app.callbacks;

import app.data.PacketQueryResult;

public final class UidRequest extends PacketQueryResult
{
    public UidRequest(DeviceInfoPresenter presenter)
    {
        super();
        deviceUid = presenter.device.uid;
    }

}
