package app.event;

/**
 * How urgently an event is sent.
 */
public enum Priority {
    /**
     * Declaration order is not urgency order: VERY_LOW's ordinal is above DEFAULT's.
     */
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
