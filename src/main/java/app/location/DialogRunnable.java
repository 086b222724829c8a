/*
 * Runs one of two UI actions on a `LocationKitDevicesActivity`, chosen by `kind`. Kind 0 builds
 * and shows a dialog from a custom layout with a title and an icon. Every other kind shows a short
 * toast.
 */
package app.location;

import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.ClickActionListener;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;

public final class DialogRunnable implements Runnable {
    public final int kind;

    /**
     * Must actually be a `LocationKitDevicesActivity`, because both branches cast it to that type.
     */
    public final LocationKitActivityRef activity;

    public DialogRunnable(LocationKitActivityRef activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                var ctx = (LocationKitDevicesActivity) activity;

                var adb = new AlertDialog.Builder(ctx);
                final var inflater = ctx.getLayoutInflater();
                // Inflated without a parent, because the dialog builder hosts the view itself.
                final var wrapper = inflater.inflate(R.layout.dialog_door_warning, null);

                // Back presses and outside taps cannot close the dialog, so the OK button's
                // listener is the only exit offered.
                adb.setCancelable(false);
                adb.setView(wrapper);
                adb.setTitle(R.string.alert_easy_lock_open_failed_title_outdoor);
                adb.setIcon(R.drawable.ico_info);

                // The dialog is created before the button listener is wired, so the listener can
                // be handed the dialog instance.
                var dialog = adb.create();
                ((Button) wrapper.findViewById(R.id.btnOk)).setOnClickListener(new ClickActionListener(8, dialog));
                dialog.show();
            }

            default -> {
                var ctx = (LocationKitDevicesActivity) activity;
                Toast.makeText(ctx, R.string.error_lock_physically_open, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
