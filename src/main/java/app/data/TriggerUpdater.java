/*
 * A Runnable that calls markLastDetection on the trigger with the stored context, on whichever
 * thread runs it.
 */
package app.data;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Trigger;

public final class TriggerUpdater implements Runnable {
    public final Trigger trigger;
    public final Context context;

    public TriggerUpdater(Trigger trigger, Context context) {
        this.trigger = trigger;
        this.context = context;
    }

    @Override
    public void run() {
        trigger.markLastDetection(context);
    }
}
