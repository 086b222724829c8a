package app.reservations.tasks;

/**
 * Screen the reservation calendar's error and message tasks report to
 * (Z.reservations.ReservationsCalendarActivity implements it).
 */
public interface ErrorCallback {
}
