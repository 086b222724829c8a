package app.invitations;

/**
 * The screen that edits an invitation's schedule (InvitationScheduleActivity), as seen by SchedulePresenter and ScheduleAdapter.
 */
public interface ScheduleView { }
