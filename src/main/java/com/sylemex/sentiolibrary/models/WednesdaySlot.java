/*
 * Time slot fixed to Wednesday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class WednesdaySlot extends Invitation.TimeSlot {
	public WednesdaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.WEDNESDAY;
	}
}
