/*
 * Time slot fixed to Monday that keeps the given start and end strings unchanged.
 */
package com.sylemex.sentiolibrary.models;

import androidx.annotation.NonNull;

public final class MondaySlot extends Invitation.TimeSlot {
	public MondaySlot(@NonNull String startTime, @NonNull String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		weekday = Invitation.TimeSlot.Weekday.MONDAY;
	}
}
