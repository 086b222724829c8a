/*
 * Binder interface for delivering a hit's parameters, timestamp, path and items to the analytics
 * service.
 */
package app.analytics;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IAnalyticsService extends IInterface {
	void sendHits(Map params, long timestamp, String path,
			List<HitItem> items) throws RemoteException;
}
