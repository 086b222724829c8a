package app.reservations.tasks;

/**
 * Screen showing the reservation blocks of one room and day (Z.reservations.ReservationsCalendarActivity
 * implements it); the calendar presenter and the blocks adapter post their results and errors to it.
 */
public interface CalendarCallbackHost extends ErrorCallback {
}
