/*
 * Declares the remote calls offered over the Android Binder IInterface: logging and bundling
 * events, setting and reading user and conditional properties, reporting the current screen, and
 * app launch, update and reset notices. Every method may throw RemoteException, so callers must
 * expect the remote side to fail or go away during a call.
 */
package app.measurement;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface MeasurementServiceApi extends IInterface {
    String getAppInstanceId(LockOperation LockOperation) throws RemoteException;

    List<ConditionalPropertyParcel> getConditionalUserProperties(String str, String str2, LockOperation LockOperation) throws RemoteException;

    List<ConditionalPropertyParcel> getConditionalUserPropertiesForApp(String str, String str2, String str3) throws RemoteException;

    List<DeviceSettingsPresenter> getUserProperties(String str, String str2, String str3, boolean z) throws RemoteException;

    List<DeviceSettingsPresenter> getUserPropertiesForAppScoped(String str, String str2, boolean z, LockOperation LockOperation) throws RemoteException;

    void logEvent(EventParcel event, LockOperation LockOperation) throws RemoteException;

    void setCurrentScreen(long j, String str, String str2, String str3) throws RemoteException;

    void setUserProperty(DeviceSettingsPresenter DeviceSettingsPresenter, LockOperation LockOperation) throws RemoteException;

    void onAppLaunched(LockOperation LockOperation) throws RemoteException;

    /**
     * Returns its result as a byte array instead of parcel objects, and takes a String where most
     * calls here take a LockOperation.
     */
    byte[] bundleEvent(EventParcel event, String str) throws RemoteException;

    void onAppUpdated(LockOperation LockOperation) throws RemoteException;

    void setConditionalUserProperty(ConditionalPropertyParcel property, LockOperation LockOperation) throws RemoteException;

    void resetAppData(LockOperation LockOperation) throws RemoteException;
}
