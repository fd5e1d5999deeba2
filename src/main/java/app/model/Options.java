package app.model;

/** The global metrics of a ModelEntry; ModelEntry only holds it. */
public final class Options {
}
