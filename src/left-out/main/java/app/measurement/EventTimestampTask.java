/*
 * Handles a screen change. It may first close out the screen the service currently holds, then
 * logs a "_vs" event when the new screen differs from the previous one. Finally it stores the new
 * screen on the service and sends it to the service client. The bundle carries the new screen's
 * info, the previous screen's name, class and id, and, when the timing flag is on, the recorded
 * elapsed time.
 */
package app.measurement;

import android.os.Bundle;

public final class EventTimestampTask implements Runnable {
    public final ShowErrorRunnable service;
    public final ShowFailureRunnable previousScreen;
    public final ShowFailureRunnable currentScreen;
    public final long timestamp;
    public final boolean wasForeground;

    public EventTimestampTask(ShowErrorRunnable ShowErrorRunnable, boolean wasForeground, long timestamp, ShowFailureRunnable previousScreen, ShowFailureRunnable currentScreen) {
        this.service = ShowErrorRunnable;
        this.wasForeground = wasForeground;
        this.timestamp = timestamp;
        this.previousScreen = previousScreen;
        this.currentScreen = currentScreen;
    }

    @Override
    public final void run() {
        ShowErrorRunnable ShowErrorRunnable = this.service;
        boolean flagEnabled = this.service.runtime.flagConfig.isEnabled(null, ReservationLocationHost.screenTimingFlag);
        // This branch and the next both record the old screen when the service was in the
        // foreground and holds a screen. The flag only decides whether recorded is true, and
        // recorded later gates adding the duration.
        boolean recorded = flagEnabled && this.wasForeground && this.service.currentScreen != null;
        if (recorded) {
            ShowErrorRunnable.recordScreen(ShowErrorRunnable, this.service.currentScreen, true, this.timestamp);
        }
        if (!flagEnabled && this.wasForeground && this.service.currentScreen != null) {
            ShowErrorRunnable.recordScreen(ShowErrorRunnable, this.service.currentScreen, true, this.timestamp);
        }
        // A null previous screen counts as a change. Otherwise any difference in id, class or name
        // does: ids 3 and 4 with equal names and classes still log.
        boolean changed = this.previousScreen == null || this.previousScreen.screenId != this.currentScreen.screenId || !ValueUtils.safeEquals(this.previousScreen.screenClass, this.currentScreen.screenClass) || !ValueUtils.safeEquals(this.previousScreen.screenName, this.currentScreen.screenName);
        if (changed) {
            Bundle bundle = new Bundle();
            ShowErrorRunnable.putScreenInfo(this.currentScreen, bundle, true);
            if (this.previousScreen != null) {
                String str = this.previousScreen.screenName;
                if (str != null) {
                    bundle.putString("_pn", str);
                }
                bundle.putString("_pc", this.previousScreen.screenClass);
                bundle.putLong("_pi", this.previousScreen.screenId);
            }
            if (this.service.runtime.flagConfig.isEnabled(null, ReservationLocationHost.screenTimingFlag) && recorded) {
                long duration = this.service.store().elapsedTime.get();
                // Elapsed times of zero or below are left out of the bundle.
                if (duration > 0) {
                    this.service.utils().putDuration(bundle, duration);
                }
            }
            EventLogger eventLogger = ShowErrorRunnable.eventLogger();
            eventLogger.ensurePrepared();
            eventLogger.ensureReady();
            // Fails fast when no clock is set.
            eventLogger.runtime.clock.getClass();
            eventLogger.logEvent(System.currentTimeMillis(), bundle, "_vs");
        }
        // Set only after logging, so the recordScreen calls above saw the outgoing screen and not
        // this one.
        this.service.currentScreen = this.currentScreen;
        ServiceClient client = this.service.serviceClient();
        ShowFailureRunnable ShowFailureRunnable = this.currentScreen;
        client.ensureReady();
        client.ensureStarted();
        client.submit(new ClientScreenTask(client, ShowFailureRunnable, 0));
    }
}
