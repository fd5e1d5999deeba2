package app.sync;

/**
 * Work run under a store's guard (inside its transaction), returning its result.
 */
public interface GuardedTask {
    Object execute();
}
