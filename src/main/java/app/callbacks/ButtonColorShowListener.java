package app.callbacks;

import android.content.DialogInterface;
import android.content.res.ColorStateList;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;

/**
 * On show, colours the positive and negative buttons, and disables the positive one.
 */
public final class ButtonColorShowListener implements DialogInterface.OnShowListener {
    
    public final int color;
    public final AlertDialog dialog;

    public ButtonColorShowListener(int id, AlertDialog notificationDialog) {
        color = id;
        dialog = notificationDialog;
    }
    
    @Override
    public void onShow(DialogInterface unused) {
        int[][] states;

        int defaultCode = DeviceInfoActivity.DEFAULT_CODE;
        // The state order must match the colour order: disabled comes first, enabled second.
        states = new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}};

        int[] colors;
        // Disabled buttons get -7829368, which is 0xFF888888 as a signed int. Enabled buttons get
        // the colour passed in.
        colors = new int[]{-7829368, color};
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The buttons exist
        // only once the dialog is shown, so this is done here.
        dialog.getButton(-1).setTextColor(colorStateList);
        dialog.getButton(-2).setTextColor(colorStateList);
        // The positive button starts disabled, and something else has to enable it.
        dialog.getButton(-1).setEnabled(false);
    }
}
