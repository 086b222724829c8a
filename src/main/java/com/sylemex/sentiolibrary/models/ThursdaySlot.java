/*
 * Time slot fixed to Thursday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class ThursdaySlot extends Invitation.TimeSlot {
	public ThursdaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.THURSDAY;
	}
}
