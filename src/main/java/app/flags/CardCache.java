package app.flags;

/**
 * A flag or setting whose current value is read on demand.
 */
public interface CardCache {
    Object getValue();
}
