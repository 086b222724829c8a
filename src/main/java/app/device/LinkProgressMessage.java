/*
 * Runnable that sets the connecting dialog's progress text for a given link step. It is posted to
 * the main looper so the dialog is changed on the UI thread.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import device.ui.ConnectingDialogFragment;

public final class LinkProgressMessage implements Runnable {
   public final int step;
   public final ConnectingDialogFragment listener;
   public final Context context;

   public LinkProgressMessage(Context context, ConnectingDialogFragment listener, int step) {
      this.step = step;
      this.listener = listener;
      this.context = context;
   }

   @Override
   public final void run() {
      int i = this.step;
      ConnectingDialogFragment l = this.listener;
      Context c = this.context;
      // Step 0 shows "linking device", and steps 2 and 4 show "updating NFC cards". Every other
      // value, including negative or unknown steps, shows "configuring device type".
      switch (i){
         case 0:
            l.updateMessage(c.getString(R.string.linking_device));
            break;
         case 1:
            l.updateMessage(c.getString(R.string.configuring_device_type));
            break;
         case 2:
            l.updateMessage(c.getString(R.string.updating_nfc_cards));
            break;
         case 3:
            l.updateMessage(c.getString(R.string.configuring_device_type));
            break;
         case 4:
            l.updateMessage(c.getString(R.string.updating_nfc_cards));
            break;
         case 5:
            l.updateMessage(c.getString(R.string.configuring_device_type));
            break;
         default:
            l.updateMessage(c.getString(R.string.configuring_device_type));
            break;
      }
   }
}
