/*
 * A thread that, once started, calls markFirstDetection on the trigger with the stored context,
 * keeping that work off the calling thread.
 */
package app.data;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Trigger;

public final class TriggerThread extends Thread {
    public final Trigger trigger;
    public final Context context;

    public TriggerThread(Context context, Trigger trigger) {
        super();
        this.trigger = trigger;
        this.context = context;
    }

    @Override
    public void run() {
        trigger.markFirstDetection(context);
    }
}
