/*
 * Binder client proxy: sendHits writes the interface token and its arguments into a Parcel and
 * makes blocking transaction 1 on the wrapped binder.
 */
package app.analytics;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public final class AnalyticsServiceProxy implements IAnalyticsService, IInterface {
	public final IBinder remote;

	public AnalyticsServiceProxy(IBinder iBinder) {
		remote = iBinder;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void sendHits(Map map, long timestamp, String path, List<HitItem> items)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.google.android.gms.analytics.internal.IAnalyticsService");
		data.writeMap(map);
		data.writeLong(timestamp);
		data.writeString(path);
		data.writeTypedList(items);
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(1, data, reply, 0);
			// Rethrows an exception the remote side recorded in the reply; the finally block
			// recycles both parcels even if this throws.
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
