/*
 * Event fields whose mergeTo copies only set values onto another EventData, so blank strings and a
 * zero value leave the target's existing fields unchanged; toString formats all four.
 */
package app.analytics;

import android.text.TextUtils;

import app.measurement.MeasurementData;

import java.util.HashMap;

public final class EventData extends MeasurementData {
	public String category;
	public String action;
	public String label;
	public long value;

	@Override
	public final void mergeTo(MeasurementData data) {
		EventData other = (EventData) data;
		if (!TextUtils.isEmpty(category)) {
			other.category = category;
		}
		if (!TextUtils.isEmpty(action)) {
			other.action = action;
		}
		if (!TextUtils.isEmpty(label)) {
			other.label = label;
		}
		// Zero counts as unset, so an explicit zero value can never overwrite the target's value.
		if (value != 0) {
			other.value = value;
		}
	}

	@Override
	public final String toString() {
		HashMap hashMap = new HashMap();
		hashMap.put("category", category);
		hashMap.put("action", action);
		hashMap.put("label", label);
		hashMap.put("value", value);
		return format(0, hashMap);
	}
}
