package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import broadcast.BroadcastHelper;

import java.util.TimerTask;

/**
 * Timer task run on timeout: it stops listening for the broadcast and starts the device info
 * check.
 */
public final class LoadTimeoutTimerTask extends TimerTask {
   public final int expectedStatus;
   public final BroadcastHelper receiverRegistry;
   public final BroadcastReceiver receiver;
   public final Context context;
   public final int[] deviceIds;
   public final MultiLightDevice device;

   public LoadTimeoutTimerTask(MultiLightDevice device, BroadcastHelper receiverRegistry, TimeoutReceiver receiver, Context context, int[] deviceIds, int expectedStatus) {
      this.device = device;
      this.receiverRegistry = receiverRegistry;
      this.receiver = receiver;
      this.context = context;
      this.deviceIds = deviceIds;
      this.expectedStatus = expectedStatus;
   }

   @Override
   public final void run() {
      try {
         // The receiver may already be unregistered; that IllegalArgumentException is ignored so
         // the check still starts.
         receiverRegistry.unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
         // receiver was not registered
      }

      (new Thread(new DeviceInfoLoadTask(this, context, deviceIds, expectedStatus))).start();
   }
}
