/*
 * Time slot fixed to Friday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class FridaySlot extends Invitation.TimeSlot {
	public FridaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.FRIDAY;
	}
}
