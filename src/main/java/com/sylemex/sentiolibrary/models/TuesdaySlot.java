/*
 * Time slot fixed to Tuesday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class TuesdaySlot extends Invitation.TimeSlot {
	public TuesdaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.TUESDAY;
	}
}
