/*
 * Routes a click by its construction-time type. Type 0 calls LockAppEmuiCheck.finishOnClick, and
 * any other value requests fine and coarse location. ZalnovelLocationPermissionsCheck creates it
 * with type 1.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.view.View;

public final class PermissionRouteClickListener implements View.OnClickListener {
    public final int type;
    public final Activity activity;

    public PermissionRouteClickListener(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Activity activity = this.activity;
        // Every type besides 0 reaches the default branch.
        switch (type) {
            case 0:
                LockAppEmuiCheck.finishOnClick(activity, view);
                return;
            default:
                ZalnovelLocationPermissionsCheck.requestLocationPermissions(activity, view);
                return;
        }
    }
}
