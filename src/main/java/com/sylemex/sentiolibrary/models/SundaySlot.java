/*
 * Time slot fixed to Sunday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class SundaySlot extends Invitation.TimeSlot {
	public SundaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.SUNDAY;
	}
}
