/*
 * Custom-metric data: mergeTo copies all entries into another CustomMetrics, replacing shared
 * keys, and toString formats them under prefixed keys.
 */
package app.analytics;

import android.annotation.SuppressLint;

import app.measurement.MeasurementData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CustomMetrics extends MeasurementData {
	public final HashMap metrics = new HashMap(4);

	@SuppressLint("UseSparseArrays")
	public CustomMetrics() {
	}

	@Override
	public final void mergeTo(MeasurementData data) {
		((CustomMetrics) data).metrics.putAll(metrics);
	}

	@Override
	public final String toString() {
		HashMap hashMap = new HashMap();
		for (Map.Entry entry : (Set<Map.Entry>) metrics.entrySet()) {
			String key = String.valueOf(entry.getKey());
			// Key 3 becomes "metric3"; the builder is sized for the key plus the six-character
			// prefix.
			hashMap.put(new StringBuilder(key.length() + 6).append("metric").append(key).toString(), entry.getValue());
		}
		return format(0, hashMap);
	}
}
