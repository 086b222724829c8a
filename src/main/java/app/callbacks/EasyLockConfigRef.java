package app.callbacks;

/**
 * The EasyLock configuration screen (EasyLockConfigActivity) as LockPresenter and its tasks hold
 * it; they cast it to the activity or to Context where they need one.
 */
public interface EasyLockConfigRef {}
