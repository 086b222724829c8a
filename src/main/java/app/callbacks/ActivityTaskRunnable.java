/*
 * Runs one of two jobs selected by actionId and reports back to the UI by posting small tasks to
 * the main looper. Action 0 treats target as a LockPresenter. It sends a lock command with the new
 * enabled flag, stores the changed lock through DeviceManager and keeps the device that comes
 * back. Any other actionId treats target as a TriggerCreationModel. It either saves the existing
 * trigger named in the launching intent or creates a new one, then returns it through the activity
 * result and finishes the activity. The target's type must match actionId, or the cast throws
 * ClassCastException.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.clockin.TaskRunnable;
import app.requests.ObjectTriggerModel;
import app.requests.TriggerFromJson;
import app.triggers.ShowErrorTask;
import app.triggers.TriggerErrorTask;
import app.triggers.TriggerCreationModel;
import app.triggers.TriggerActionRunnable;

/**
 * All three fields are fixed at construction, and enabled is the single flag either action
 * applies.
 */
public final class ActivityTaskRunnable implements Runnable {
    public final int actionId;
    public final Object target;
    public final boolean enabled;

    public ActivityTaskRunnable(int actionId, Object target, boolean enabled) {
        this.actionId = actionId;
        this.target = target;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.target;
        switch (this.actionId) {
            case 0: {
                LockPresenter lockPresenter = (LockPresenter) obj;
                boolean enabled = this.enabled;
                EasyLockConfigRef view = lockPresenter.view;
                LockCommandSender lockCommandSender = lockPresenter.helper;
                try {
                    GowayLock currentLock = lockPresenter.lock;
                    // The lock's current buzzer, alarm and openSpeedBrake values are passed
                    // unchanged, so only the enabled flag differs from the stored state; the view
                    // must also be a ZalnovelActivity.
                    lockCommandSender.sendLockCommand((ZalnovelActivity) view, currentLock, enabled, currentLock.buzzer, lockPresenter.lock.alarm, lockPresenter.lock.openSpeedBrake);
                    // A fresh GowayLock holding only the uid and the new isIrEnabled flag goes to
                    // updateDevice, and the returned device replaces the presenter's lock so later
                    // reads see the stored state.
                    GowayLock gowayLock = new GowayLock();
                    gowayLock.uid = lockPresenter.lock.uid;
                    gowayLock.isIrEnabled = enabled;
                    lockPresenter.lock = (GowayLock) DeviceManager.getInstance((Context) view).updateDevice(gowayLock);
                    // Posting to the main looper keeps the UI callback on the main thread
                    // whichever thread calls run; TaskRunnable gets code 5 and the view.
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(5, view));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in either the send or the update lands here; if the send throws,
                    // the update is skipped and the presenter keeps its old lock.
                    new Handler(Looper.getMainLooper()).post(new EasyLockConfigTask(view, 6));
                }
                return;
            }
            default: {
                TriggerCreationModel triggerCreationModel = (TriggerCreationModel) obj;
                // Whether the launching intent carries a trigger extra decides between editing an
                // existing trigger and creating a new one.
                boolean hasExtra = ((ZalnovelActivity) triggerCreationModel.activity).getIntent().hasExtra("trigger");
                Trigger trigger = triggerCreationModel.trigger;
                if (hasExtra) {
                    // Only the enabled flag of the model's trigger is changed before saving.
                    trigger.enabled = this.enabled;
                    TriggerFromJson saveTrigger = triggerCreationModel.saveTrigger(trigger);
                    // When saveTrigger returns null no result is set and the activity stays open.
                    if (saveTrigger != null) {
                        Intent intent = new Intent();
                        // This result carries modified set to true plus the saved trigger, while
                        // the creation path sends only the trigger.
                        intent.putExtra("modified", true);
                        intent.putExtra("trigger", saveTrigger);
                        ((ZalnovelActivity) triggerCreationModel.activity).setResult(Activity.RESULT_OK, intent);
                        ((ZalnovelActivity) triggerCreationModel.activity).finish();
                    }
                    return;
                }
                try {
                    // On the creation path the trigger is passed as it is, and this.enabled is not
                    // applied.
                    ObjectTriggerModel createdTrigger = triggerCreationModel.triggerManagerHelper.createTrigger(triggerCreationModel.getAppContext(), trigger);
                    Intent intent2 = new Intent();
                    intent2.putExtra("trigger", createdTrigger);
                    ((ZalnovelActivity) triggerCreationModel.activity).setResult(Activity.RESULT_OK, intent2);
                    ((ZalnovelActivity) triggerCreationModel.activity).finish();
                } catch (TriggerManager.LocationWithoutActiveBrainsException e) {
                    // Each known failure posts one error task to the main thread, told apart by
                    // class and code together: a missing user gives TriggerErrorTask code 1, a
                    // missing location gives ShowErrorTask code 1.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(triggerCreationModel, 3));
                } catch (UserManager.UserNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(triggerCreationModel, 1));
                } catch (LocationManager.LocationNotExistException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new ShowErrorTask(triggerCreationModel, 1));
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(triggerCreationModel, 2));
                } catch (LocationManager.RoomNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new TriggerActionRunnable(triggerCreationModel, 1));
                } catch (TriggerManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // In every caught case the activity is neither given a result nor finished;
                    // exceptions not listed here propagate out of run.
                    new Handler(Looper.getMainLooper()).post(new TriggerActionRunnable(triggerCreationModel, 2));
                }
                return;
            }
        }
    }
}
