/*
 * Screen and viewport dimensions, colour depth and language; mergeTo copies only nonzero numbers
 * and a non-empty language onto another ScreenInfo, so unset fields never erase the target's
 * values, and toString formats all six.
 */
package app.analytics;

import android.text.TextUtils;

import app.measurement.MeasurementData;

import java.util.HashMap;

public final class ScreenInfo extends MeasurementData {
	public int screenColors;
	public int screenWidth;
	public int screenHeight;
	public int viewportWidth;
	public int viewportHeight;
	public String language;

	@Override
	public final void mergeTo(MeasurementData data) {
		ScreenInfo other = (ScreenInfo) data;
		// Zero is treated as unset, so a real zero cannot be merged; for example a width of 0
		// leaves the target's 1080 in place.
		if (screenColors != 0) {
			other.screenColors = screenColors;
		}
		if (screenWidth != 0) {
			other.screenWidth = screenWidth;
		}
		if (screenHeight != 0) {
			other.screenHeight = screenHeight;
		}
		if (viewportWidth != 0) {
			other.viewportWidth = viewportWidth;
		}
		if (viewportHeight != 0) {
			other.viewportHeight = viewportHeight;
		}
		if (!TextUtils.isEmpty(language)) {
			other.language = language;
		}
	}

	@Override
	public final String toString() {
		HashMap hashMap = new HashMap();
		hashMap.put("language", language);
		hashMap.put("screenColors", screenColors);
		hashMap.put("screenWidth", screenWidth);
		hashMap.put("screenHeight", screenHeight);
		hashMap.put("viewportWidth", viewportWidth);
		hashMap.put("viewportHeight", viewportHeight);
		return format(0, hashMap);
	}
}
