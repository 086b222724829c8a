/*
 * Shows or hides a device card's button from a boolean result delivered through the garage door
 * result callback. The card holder and an index are captured at construction.
 */
package app.device;

import android.view.View;

import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import device.ui.DeviceCardViewHolder;

public final class ButtonVisibilityCallback implements GarageDoorDevice.ResultCallback {
   public final int index;

   public final DeviceCardViewHolder holder;

   public ButtonVisibilityCallback(DeviceCardViewHolder holder, int index) {
      this.index = index;
      this.holder = holder;
   }

   @Override
   public final void onResult(boolean value) {
      // Index 0 and every other index take the same steps: VISIBLE when the result is true,
      // otherwise GONE, so the hidden button also frees its layout space.
      int i = this.index;
      switch(i) {
      case 0:
         if(value) {
            holder.button.setVisibility(View.VISIBLE);
         } else {
            holder.button.setVisibility(View.GONE);
         }

         return;
      default:
         if(value) {
            holder.button.setVisibility(View.VISIBLE);
         } else {
            holder.button.setVisibility(View.GONE);
         }

      }
   }
}
