package app.reservations.tasks;

/**
 * Holder of the reservation calls of the reservations list (removing a reservation goes through
 * ReservationManager).
 */
public final class ReservationTask {
}
