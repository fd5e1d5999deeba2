package app.core;

/**
 * How urgently an event is sent; the scheduler keeps one delay configuration per value.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
