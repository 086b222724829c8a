package app.devices;

/**
 * The query is created once per controller and stays fixed for the controller's lifetime.
 */
public final class DeviceController {

    public final SingleSwitcherDevice host;
    public final QueryWithCallback lastSyncQuery;

    public DeviceController(SingleSwitcherDevice host) {
        this.host = host;
        this.lastSyncQuery = new QueryWithCallback();
    }
}
