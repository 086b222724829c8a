/*
 * Routes a click by its construction-time type. Type 0 opens app settings through
 * ZalnovelAdditionalMobileConfigurationCheck, and every other value asks for the notifications
 * permission. ZalnovelNotificationsPermissionCheck creates it with type 1.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.view.View;

public final class NotificationRouteClickListener implements View.OnClickListener {
    public final int type;
    public final Activity activity;

    public NotificationRouteClickListener(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Activity activity = this.activity;
        // The type has no range check, so any value other than 0 falls to the default branch.
        switch (type) {
            case 0:
                ZalnovelAdditionalMobileConfigurationCheck.openAppSettings(activity, view);
                return;
            default:
                ZalnovelNotificationsPermissionCheck.requestNotificationsPermission(activity, view);
                return;
        }
    }
}
