/*
 * Holds one DeviceView in both host and activity, plus a CardListSyncQuery created fresh for each
 * controller.
 */
package app.devices;

public final class DeviceController {

    public final DeviceView host;
    public final DeviceView activity;
    public final CardListSyncQuery lastSyncQuery;

    public DeviceController(DeviceView host) {
        this.host = host;
        this.activity = host;
        this.lastSyncQuery = new CardListSyncQuery();
    }
}
