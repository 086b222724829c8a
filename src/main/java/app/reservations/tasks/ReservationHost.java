package app.reservations.tasks;

/**
 * Screen that creates or edits a room's reservation schedule
 * (Z.reservations.ReservationConfigCreationActivity implements it); its controller and error tasks
 * report to it.
 */
public interface ReservationHost {
}
