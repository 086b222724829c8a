/*
 * A ServiceConnection whose connect and disconnect callbacks do nothing, for binds that need no
 * reaction to either event.
 */
package app.background;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class EmptyServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
    }
}
