package app.devices;

/**
 * The screen that lists the background job's reset times ({@link TimestampListAdapter}).
 */
public interface ActivityView { }
