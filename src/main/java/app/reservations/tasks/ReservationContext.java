package app.reservations.tasks;

/**
 * Screen listing the user's reservations (Z.reservations.ReservationsListActivity implements it).
 */
public interface ReservationContext {
}
