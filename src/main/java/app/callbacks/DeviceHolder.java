/*
 * Pairs a Marker with an ActivityHolder that is built with a reference to this holder.
 */
package app.callbacks;

public final class DeviceHolder {

    public final ActivityHolder helper;
    public final Marker parent;

    public DeviceHolder(Marker activityHolder) {
        // parent is set before the ActivityHolder is built with this, so parent is already
        // available if read during that constructor; helper is not.
        parent = activityHolder;
        helper = new ActivityHolder(this);
    }
}
