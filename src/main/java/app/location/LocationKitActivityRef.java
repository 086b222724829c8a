package app.location;

/**
 * Screen listing the devices of a room, category or kit (LocationKitDevicesActivity), as held by
 * its presenter (ActionTask) and that presenter's tasks, which cast it back to the activity.
 */
public interface LocationKitActivityRef {
}
