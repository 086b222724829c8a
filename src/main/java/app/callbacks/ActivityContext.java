package app.callbacks;

/**
 * The device link screen (DeviceLinkActivity) as its presenter and adapters hold it; they cast it
 * to the activity or to Context where they need one. It is the screen's ActionCallback (the type
 * the link tasks, e.g. DeviceLinkRunnable, take).
 */
public interface ActivityContext extends ActionCallback {}
