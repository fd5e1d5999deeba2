package app.model;

/** The time window a ModelEntry's metrics cover; ModelEntry only holds it. */
public final class Request {
}
