/*
 * Labels the source of an ActivityState, such as the filter's seed, a transition event or an idle
 * stop.
 */
package app.activity;

public enum RequestType {
    INITIAL,
    UPDATE,
    TRANSITION,
    STOP
}
