/*
 * Time slot fixed to Saturday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class SaturdaySlot extends Invitation.TimeSlot {
	public SaturdaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.SATURDAY;
	}
}
