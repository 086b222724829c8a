/*
 * Carries up to four untyped values whose meaning depends on the action code, then acts on them in
 * run. Action 0 copies an Android location fix into a stored location, caches it and tells the
 * setup presenter. Action 1 completes a login through LoginFlow. Action 2 and the default run a
 * device action on a garage door or parking barrier device, map known failures to error tasks
 * posted to the main looper, and then always post a card refresh task.
 */
package app.callbacks;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import account.LoginFlow;
import app.background.UiTask;
import app.clockin.TaskRunnable;
import app.location.LocationTask;
import app.tasks.UiTaskRunnable;
import com.sylemex.zalnovel.widget.WidgetErrorToastTask;
import com.sylemex.sentiolibrary.exceptions.BarriersErrorDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.devices.EFR32CheckeaWifi;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import device.ui.DeviceCardViewHolder;

public final class DeviceTaskRunnable3 implements Runnable {
    public final int action;
    public final Object owner;
    public final Object context;
    public final Object data;
    public final Object extra;
    /**
     * Login variant (Apple sign-in): action 1 always, given the name, ID token and e-mail of the
     * redirect. The e-mail is stored in data, the token in the context field and the name in extra.
     */
    public DeviceTaskRunnable3(LoginFlow owner, String name, String idToken, String email) {
        this.action = 1;
        this.owner = owner;
        this.data = email;
        this.context = idToken;
        this.extra = name;
    }
    /**
     * Generic form: the slots hold, per action, helper/context/uid/fix (0) or
     * device/context/view/holder (2 and default).
     */
    public DeviceTaskRunnable3(Object owner, Context context, Object data, Object extra, int action) {
        this.action = action;
        this.owner = owner;
        this.context = context;
        this.data = data;
        this.extra = extra;
    }
    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DeviceActionHelper deviceActionHelper = (DeviceActionHelper) this.owner;
                Context context = (Context) this.context;
                String uid = (String) this.data;
                // Android Location fix; the stored model Location below shares the name, so it is
                // fully qualified.
                Location location = (Location) this.extra;
                deviceActionHelper.getClass();
                com.sylemex.sentiolibrary.models.Location loc = com.sylemex.sentiolibrary.models.Location.getLocation(context, uid);
                loc.lat = location.getLatitude();
                loc.lng = location.getLongitude();
                // Accuracy is fixed at 300 whatever the fix reports.
                loc.accuracy = 300.0;
                // Cached before the presenter is told, so onLocationUpdated sees the saved values.
                loc.cache(context);
                ((DeviceSetupPresenter) deviceActionHelper.host).onLocationUpdated();
                break;
            // Logs in as LoginFlow.loginWithCode takes it: e-mail, token, name.
            case 1:
                ((LoginFlow) this.owner).loginWithCode(1, (String) this.data, (String) this.context, (String) this.extra, null);
                break;
            case 2:
                DeviceCardViewHolder holder = (DeviceCardViewHolder) this.extra;
                GarageDoorDevice garageDoorDevice = (GarageDoorDevice) this.owner;
                Context context2 = (Context) this.context;
                View view = (View) this.data;
                int i1 = GarageDoorDevice.DEFAULT_CODE;
                garageDoorDevice.getClass();
                try {
                    // Each catch posts its own error task; the refresh below runs after any
                    // outcome.
                    garageDoorDevice.executeAction(context2);
                } catch (ReservationErrorDeviceActionException e) {
                    new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(context2,5));
                } catch (BarriersErrorDeviceActionException e2) {
                    // Only these three causes get feedback; any other cause is dropped silently.
                    if (e2.getCause() instanceof DeviceManager.UserAlreadyInsideException) {
                        new Handler(Looper.getMainLooper()).post(new app.background.TaskRunnable(18, garageDoorDevice, context2));
                    } else if (e2.getCause() instanceof DeviceManager.UserAlreadyOutsideException) {
                        new Handler(Looper.getMainLooper()).post(new UiTask(21, garageDoorDevice, context2));
                    } else if (e2.getCause() instanceof DeviceManager.LocationCapacityExceededException) {
                        new Handler(Looper.getMainLooper()).post(new WidgetErrorToastTask(context2, 1));
                    }
                } catch (EFR32CheckeaWifi.TimeNotConfiguredException e3) {
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(28,context2));
                } catch (FailureDeviceActionException e4) {
                    // Logged only; no message reaches the user.
                    e4.printStackTrace();
                }
                // Outside the try, so the card is refreshed after success or any caught failure.
                new Handler(Looper.getMainLooper()).post(new DeviceActionTask9(garageDoorDevice,view,holder,context2,1));
                break;
            default:
                DeviceCardViewHolder holder2 = (DeviceCardViewHolder) this.extra;
                EasyParkingBarriersDevice easyParkingBarriersDevice = (EasyParkingBarriersDevice) this.owner;
                Context context3 = (Context) this.context;
                View view2 = (View) this.data;
                int i2 = EasyParkingBarriersDevice.BASE_TYPE_INDEX;
                easyParkingBarriersDevice.getClass();
                try {
                    easyParkingBarriersDevice.executeAction(context3);
                } catch (ReservationErrorDeviceActionException e) {
                    new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(context3,5));
                } catch (BarriersErrorDeviceActionException e) {
                    // Only a capacity cause gets a toast; other barrier causes are logged.
                    if (e.getCause() instanceof DeviceManager.LocationCapacityExceededException) {
                        new Handler(Looper.getMainLooper()).post(new WidgetErrorToastTask(context3, 1));
                    } else {
                        e.printStackTrace();
                    }
                } catch (FailureDeviceActionException e2) {
                    e2.printStackTrace();
                }
                // Posted after any outcome, as in action 2.
                new Handler(Looper.getMainLooper()).post(new LocationTask(easyParkingBarriersDevice,view2,holder2,context3,1));
                break;
        }
    }
}
