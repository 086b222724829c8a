package app.reservations.tasks;

/**
 * Screen listing the reservable rooms of a location (Z.reservations.ReservationConfigListActivity
 * implements it).
 */
public interface ReservationLocationHost {
}
