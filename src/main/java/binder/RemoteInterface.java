/*
 * Binder interface with an abstract service-side stub and a client-side proxy. The proxy wraps the
 * remote IBinder and returns it from asBinder, and defines no other calls.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface RemoteInterface extends IInterface {
    // Binder stub
    abstract class BinderStub extends Binder implements RemoteInterface {
        public static final int defaultCode = 0;

        // Proxy class for client-side IPC
        public static final class BinderProxy implements RemoteInterface {
            public final IBinder remote;

            public BinderProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }
        }
    }
}
