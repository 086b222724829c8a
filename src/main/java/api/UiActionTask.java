/*
 * Runnable whose kind selects one of three actions on target, so a single class can be posted to
 * run any of them.
 */
package api;

import android.content.Intent;
import android.widget.ImageView;

import com.sylemex.sentiolibrary.connections.MqttHelperService;
import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.sylemex.sentiolibrary.ui.SettingsToggle.ToggleAnimationEnd;

import broadcast.BroadcastHelper;

public final class UiActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0: target is an MqttHelperService. The CONNECTION_LOST broadcast goes out
                // before the service's own handleConnectionLost runs.
                MqttHelperService service = (MqttHelperService) target;
                int state = MqttHelperService.serviceState;
                Intent broadcastIntent = new Intent("MqttHelperService.CONNECTION_LOST");
                BroadcastHelper.getInstance(service).sendBroadcast(broadcastIntent);
                service.handleConnectionLost();
                break;
            }
            // Kind 1: target is an ImageView.
            case 1: {
                ImageView view = (ImageView) target;
                view.setVisibility(android.view.View.GONE);
                break;
            }
            // Any other kind: target is a ToggleAnimationEnd. The toggle root is made clickable
            // and enabled again and its semaphore released. The views are then swapped with 500 as
            // the duration argument, and the view references are rotated.
            default: {
                ToggleAnimationEnd animationEnd = (ToggleAnimationEnd) target;
                SettingsToggle toggle = animationEnd.toggle;
                toggle.views.root.setClickable(true);
                toggle.views.root.setEnabled(true);
                toggle.stateSemaphore.release();
                // swapViews receives the old references, so the rotation must come after it.
                // Afterwards inactiveView stays null until it is set again.
                toggle.swapViews(toggle.activeView, toggle.inactiveView, 500);
                toggle.activeView = toggle.inactiveView;
                toggle.inactiveView = null;
                break;
            }
        }
    }
}
