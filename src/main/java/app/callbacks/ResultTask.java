/*
 * Runs one of three follow-up jobs picked by kind, with payload cast to the type that kind needs
 * and flag as the single boolean input. Kind 0 sends a barrier setting to the device manager and
 * posts the outcome to the main thread. Kind 1 hands loaded reservations to the calendar screen.
 * Any other kind saves a trigger's enabled state and closes its screen with the result.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.device.UnsupportedDevice;
import app.reservations.tasks.CalendarAdapterTask;
import app.requests.TriggerFromJson;
import app.triggers.TriggerCreationModel;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.util.ArrayList;
import java.util.Calendar;

public final class ResultTask implements Runnable {

    public final int kind;
    public final Object payload;
    public final boolean flag;

    public ResultTask(int i, Object obj, boolean z) {
        kind = i;
        payload = obj;
        flag = z;
    }


    @Override
    public void run() {
        boolean flag = this.flag;

        switch (this.kind) {
            case 0: {
                final DevicePresenter presenter = (DevicePresenter)this.payload;
                final ConnectionTarget activity = presenter.activity;
                try {
                    final ZalnovelActivity zalnovelActivity = (ZalnovelActivity) activity;
                    final String uid = presenter.device.uid;
                    // The update is a bare UnsupportedDevice carrying only the uid and isBarrier.
                    // The device returned by updateDevice replaces presenter.device and is then
                    // cached.
                    UnsupportedDevice device = new UnsupportedDevice();
                    device.uid = uid;
                    device.isBarrier = flag;
                    (presenter.device = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(zalnovelActivity).updateDevice(device)).cache((Context) activity);

                    // The UI follow-up is posted to a Handler on the main looper, so it runs on
                    // the main thread whatever thread runs this task.
                    final Handler handler = new Handler(Looper.getMainLooper());

                    final DeviceActionTask3 task4 = new DeviceActionTask3(presenter, 3);

                    handler.post(task4);
                } catch (DeviceManager.DeviceNotExistsException e2) {
                    e2.printStackTrace();
                    presenter.deleteDeviceData();
                } catch (Exception e22) {
                    e22.printStackTrace();

                    final Handler handler = new Handler(Looper.getMainLooper());
                    final DeviceSettingsTask2 runnable = new DeviceSettingsTask2(activity, 6);
                    handler.post(runnable);
                }
                return;
            }

            case 1: {
                CalendarAdapterTask task = (CalendarAdapterTask) this.payload;

                ArrayList reservations = task.loadedReservations;
                boolean visible = task.hasPending;
                Calendar calendar = task.loadedDay;
                RoomSchedule schedule = task.schedule;
                boolean editable = task.loaded;

                final ReservationsCalendarActivity activity2 = (ReservationsCalendarActivity) task.activity;

                // flag is passed as the third argument, between the pending flag and the day.
                activity2.showReservationsForDay(reservations, visible, flag, calendar, schedule, editable);
                return;
            }

            default: {
                TriggerCreationModel host = (TriggerCreationModel) this.payload;
                host.trigger.enabled = flag;

                // A null result returns nothing to the caller and leaves the screen open.
                final TriggerFromJson trigger = host.saveTrigger(host.trigger);

                if (trigger != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("disabled", flag);
                    intent.putExtra("trigger", trigger);
                    final ZalnovelActivity resultActivity = (ZalnovelActivity) host.activity;
                    // RESULT_OK with the flag and the saved trigger goes back to the caller before
                    // the activity finishes.
                    resultActivity.setResult(Activity.RESULT_OK, intent);
                    resultActivity.finish();
                }
            }
        }
    }
}
