/*
 * Time slot rebuilt from a JSON object holding start, end and a 0-based weekday index; a null
 * object leaves all fields unset.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class JsonTimeSlot extends Invitation.TimeSlot {
	public JsonTimeSlot(@Nullable final JSONObject json) {
		if (json != null) {
			this.startTime = json.optString("start");
			this.endTime = json.optString("end");
			Weekday weekday = null;
			// A missing weekday key reads as 0, so it maps to MONDAY.
			int weekdayIndex = json.optInt("weekday");
			Weekday[] weekdays = Weekday.values();
			for (Weekday w: weekdays) {
				if (w.index == weekdayIndex) {
					weekday = w;
					break;
				}
			}
			this.weekday = Weekday.valueOf(weekday.name());
		}
	}
}
