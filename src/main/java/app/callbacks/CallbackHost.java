package app.callbacks;

/**
 * The owner of a DeviceCommands helper (the device settings presenter, DevicePresenter); tasks
 * reach the presenter back through DeviceCommands.listener.
 */
public interface CallbackHost {}
