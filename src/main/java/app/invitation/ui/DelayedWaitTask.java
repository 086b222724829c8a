package app.invitation.ui;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.data.UserInvitation;
import app.device.UnregisterReceiverTask;

/**
 * Two small jobs. Kind 0 (main thread): hands a card pack and the group it belongs to to the
 * invitation group list ({@link CardTaskHolder#deliver}). Kind 1 (own thread): when no
 * confirmation broadcast came in time for a garage door action, reloads the device's state and
 * wakes the waiter, which then reads 30 (confirmed meanwhile) or 999 (no answer).
 */
public final class DelayedWaitTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DelayedWaitTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The order differs from deliver's: second is the group, third the card.
                CardTaskHolder holder = (CardTaskHolder) first;
                holder.deliver((Card) third, (UserInvitation) second);
                break;
            }
            default: {
                UnregisterReceiverTask task = (UnregisterReceiverTask) first;
                Context context = (Context) second;
                int[] lock = (int[]) third;
                GarageDoorDevice device = task.device;
                // Starts with no permits, so tryAcquire waits until loadDeviceInfo releases one or
                // 3 seconds pass.
                Semaphore semaphore = new Semaphore(0, true);
                device.loadDeviceInfo(context, semaphore);
                try {
                    // The return value is ignored: a timeout still wakes the waiter, which then
                    // reads whatever state the device has.
                    semaphore.tryAcquire(3L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Only an interrupt marks the device undefined.
                    device.isUndefined = true;
                }
                // notify needs the monitor of the same int[] the waiter is waiting on.
                synchronized (lock) {
                    lock.notify();
                }
                break;
            }
        }
    }
}
