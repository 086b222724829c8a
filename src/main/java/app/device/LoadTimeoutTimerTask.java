/*
 * Timer task that ends a wait for a device status. When it fires, it drops the broadcast receiver
 * and starts a separate thread that reloads device info and writes the outcome into the shared
 * result array.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import broadcast.BroadcastHelper;

import java.util.TimerTask;

public final class LoadTimeoutTimerTask extends TimerTask {
   public final int expectedStatus;
   public final BroadcastHelper receiverRegistry;
   public final BroadcastReceiver receiver;
   public final Context context;
   public final int[] result;
   public final MultiLightDevice device;

   public LoadTimeoutTimerTask(MultiLightDevice device, BroadcastHelper receiverRegistry, TimeoutReceiver receiver, Context context, int[] result, int expectedStatus) {
      this.device = device;
      this.receiverRegistry = receiverRegistry;
      this.receiver = receiver;
      this.context = context;
      this.result = result;
      this.expectedStatus = expectedStatus;
   }

   @Override
   public final void run() {
      // Unregistering first stops the receiver from reacting after the timeout has fired. A
      // receiver that is already unregistered throws IllegalArgumentException, and that is
      // ignored.
      try {
         receiverRegistry.unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
         // receiver was not registered
      }

      (new Thread(new DeviceInfoLoadTask(this, context, result, expectedStatus))).start();
   }
}
