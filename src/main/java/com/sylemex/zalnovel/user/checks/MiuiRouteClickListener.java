/*
 * Routes a click to one of two static handlers picked by the type fixed at construction. Type 0
 * goes to LockAppMiuiCheck.finishOnClick, and ZalnovelLocationQPermissionCheck builds it with type
 * 1 to request background location.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.view.View;

public final class MiuiRouteClickListener implements View.OnClickListener {
    public final int type;
    public final Activity activity;

    public MiuiRouteClickListener(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Activity activity = this.activity;
        // Only 0 is matched, so every other value, such as 1 or 7, takes the default branch.
        switch (type) {
            case 0:
                LockAppMiuiCheck.finishOnClick(activity, view);
                return;
            default:
                ZalnovelLocationQPermissionCheck.requestBackgroundLocationPermission(activity, view);
                return;
        }
    }
}
