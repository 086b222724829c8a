package app.callbacks;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;

/**
 * On show, colours the positive and negative buttons, and disables the positive one.
 */
public final class ButtonColorShowListener implements DialogInterface.OnShowListener {
    
    /**
     * Used as a colour value for enabled text, not as a resource id, whatever the constructor
     * parameter is named.
     */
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
        // Disabled buttons get grey. Enabled buttons get the colour passed in.
        colors = new int[]{Color.GRAY, color};
        // Because the list covers both states, enabling the positive button later switches its
        // text from grey to color without resetting it.
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // The buttons exist only once the dialog is shown, so this is done here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStateList);
        // The negative button shares the list but is never disabled here, so it shows color.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStateList);
        // The positive button starts disabled, and something else has to enable it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
