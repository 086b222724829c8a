/*
 * Exception description and fatal flag; mergeTo copies a non-empty description and can only set
 * the target's fatal flag to true, never clear it.
 */
package app.analytics;

import android.text.TextUtils;

import app.measurement.MeasurementData;

import java.util.HashMap;

public final class ExceptionInfo extends MeasurementData {
	public String description;
	public boolean fatal;

	@Override
	public final void mergeTo(MeasurementData data) {
		ExceptionInfo other = (ExceptionInfo) data;
		if (!TextUtils.isEmpty(description)) {
			other.description = description;
		}
		if (fatal) {
			other.fatal = fatal;
		}
	}

	@Override
	public final String toString() {
		HashMap hashMap = new HashMap();
		hashMap.put("description", description);
		hashMap.put("fatal", fatal);
		return format(0, hashMap);
	}
}
